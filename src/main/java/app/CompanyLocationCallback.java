/*
 * Fills the company screen from a branch location response. It builds the tab pager adapter from
 * the BranchLocation, links the tab layout to the pager and sets the name, bio and address texts.
 * A failed call or an empty body finishes the activity; a network error shows the API error
 * dialog.
 */
package app;

import android.view.View;

import id.co.melleno.mone.CompanyActivity;
import id.co.melleno.mone.api.model.BranchLocation;

import app.attendance.ui.CompanyPagerAdapter;
import app.network.ApiCallback;

import retrofit2.Response;

public class CompanyLocationCallback extends ApiCallback<BranchLocation> {

    public final CompanyActivity activity;

    public CompanyLocationCallback(CompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<BranchLocation> response, Throwable t) {
        // Dismissed before any branching, so the loading dialog closes on every outcome, network
        // error included.
        activity.loadingDialog.dismiss();
        if (networkError) {
            activity.apiFactory.showErrorDialog();
            return;
        }
        if (!failed) {
            activity.branchLocation = response.body();
            if (activity.branchLocation == null) {
                activity.finish();
                return;
            }
            // The pin icon is revealed only after a non-null location has arrived.
            activity.pinIcon.setVisibility(View.VISIBLE);
            activity.detailAdapter = new CompanyPagerAdapter(activity,
                    activity.getSupportFragmentManager(), activity.branchLocation);
            activity.detailPager.setAdapter(activity.detailAdapter);
            activity.tabLayout.setupWithViewPager(activity.detailPager);
            activity.nameView.setText(activity.branchLocation.getName());
            activity.bioView.setText(activity.branchLocation.getBio());
            activity.addressView.setText(activity.branchLocation.getAddress());
        } else {
            activity.finish();
        }
    }
}
