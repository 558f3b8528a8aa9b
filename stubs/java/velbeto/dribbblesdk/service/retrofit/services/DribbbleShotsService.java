// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.service.retrofit.services;

import velbeto.dribbblesdk.domain.Like;
import velbeto.dribbblesdk.domain.Shot;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Dribbble API v1 shot calls; paths are relative to DRIBBBLE_URL. Null query values are left out.
 */
public interface DribbbleShotsService {
    @GET("shots")
    Call<List<Shot>> fetchShots(@Query("page") int page, @Query("per_page") int perPage,
                                @Query("list") String list, @Query("sort") String sort);

    @GET("shots")
    Call<List<Shot>> fetchShots(@Query("list") String list);

    // 200 with the like when the current user likes the shot, 404 otherwise.
    @GET("shots/{id}/like")
    Call<Like> checkShotIsLiked(@Path("id") long shotId);

    // The same call with the raw body.
    @GET("shots/{id}/like")
    Call<ResponseBody> checkShotIsLiked1(@Path("id") long shotId);

    // 201 with the like when stored.
    @POST("shots/{id}/like")
    Call<Like> likeShot(@Path("id") long shotId);

    @GET("shots/{id}/likes")
    Call<List<Like>> getShotLikes(@Path("id") long shotId);
}
