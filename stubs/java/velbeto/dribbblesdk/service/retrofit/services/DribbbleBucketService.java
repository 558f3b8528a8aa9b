// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.service.retrofit.services;

import velbeto.dribbblesdk.domain.Bucket;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Dribbble API v1 bucket calls; paths are relative to DRIBBBLE_URL.
 */
public interface DribbbleBucketService {
    // The body carries the bucket's name and description; 201 with the new bucket.
    @POST("buckets")
    Call<Bucket> createBucket(@Body Bucket bucket);

    // 204 on success.
    @PUT("buckets/{id}/shots")
    Call<Void> addShotToBucket(@Path("id") long bucketId, @Query("shot_id") long shotId);
}
