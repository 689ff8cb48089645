/*
 * Collects five of a user's document attachments by issuing fetchAttachment calls one after
 * another, each started from the previous result. onResult treats its argument as the "ktp"
 * result, so this object must be the callback of a fetch for that type. It then requests "kk",
 * "npwp", "buku_nikah" and "foto" in that order. Each result is added under its type name to the
 * shared documents object, which is finally passed to callback.
 */
package app.network.api;

import com.google.gson.JsonObject;

public class DocumentFetchChain implements AttachmentRepository.JsonResultCallback {

    public final AttachmentRepository repository;
    /**
     * Filled in place and then handed to callback, so the caller's own object ends up holding all
     * five keys.
     */
    public final JsonObject documents;
    public final String userId;
    /**
     * Called once, with documents, after the fifth lookup returns.
     */
    public final AttachmentRepository.JsonResultCallback callback;

    public DocumentFetchChain(AttachmentRepository repository, JsonObject documents, String userId, AttachmentRepository.JsonResultCallback callback) {
        this.repository = repository;
        this.documents = documents;
        this.userId = userId;
        this.callback = callback;
    }

    /**
     * The nesting keeps the requests from overlapping: five round trips run strictly in sequence.
     */
    @Override
    public void onResult(JsonObject attachment) {
        // Got ktp
        documents.add("ktp", attachment);

        // If any lookup has a network error, AttachmentRepository does not call back, so later
        // types are not fetched and callback is never reached.
        repository.fetchAttachment(userId, "kk", new AttachmentRepository.JsonResultCallback() {
            @Override
            public void onResult(JsonObject attachment) {
                // Got kk
                documents.add("kk", attachment);

                repository.fetchAttachment(userId, "npwp", new AttachmentRepository.JsonResultCallback() {
                    @Override
                    public void onResult(JsonObject attachment) {
                        // Got npwp
                        documents.add("npwp", attachment);

                        repository.fetchAttachment(userId, "buku_nikah", new AttachmentRepository.JsonResultCallback() {
                            @Override
                            public void onResult(JsonObject attachment) {
                                // Got buku_nikah
                                documents.add("buku_nikah", attachment);

                                repository.fetchAttachment(userId, "foto", new AttachmentRepository.JsonResultCallback() {
                                    @Override
                                    public void onResult(JsonObject attachment) {
                                        // Got foto
                                        documents.add("foto", attachment);

                                        // Got all documents data
                                        callback.onResult(documents);
                                    }
                                });
                            }
                        });
                    }
                });

            }
        });

    }
}
