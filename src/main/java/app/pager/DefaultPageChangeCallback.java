package app.pager;

/**
 * do nothing callback
 */
public class DefaultPageChangeCallback extends BasePageChangeCallback {
}
