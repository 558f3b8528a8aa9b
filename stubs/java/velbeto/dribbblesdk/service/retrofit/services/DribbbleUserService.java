// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.service.retrofit.services;

import velbeto.dribbblesdk.domain.Bucket;
import velbeto.dribbblesdk.domain.Followee;
import velbeto.dribbblesdk.domain.Follower;
import velbeto.dribbblesdk.domain.Like;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Dribbble API v1 user calls; paths are relative to DRIBBBLE_URL. All but
 * shotsForUserFollowedByUser are Retrofit 2 calls. Both Retrofit versions read a method's
 * annotations only when it is first called, so each side may use this interface for its own
 * methods (a Retrofit 2 instance must not validate eagerly).
 */
public interface DribbbleUserService {
    @GET("user")
    Call<User> fetchAuthenticatedUser();

    @GET("users/{id}")
    Call<User> getSingleUser(@Path("id") long userId);

    @GET("users/{id}/shots")
    Call<List<Shot>> getUsersShots(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("users/{id}/likes")
    Call<List<Like>> getUsersLikes(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("users/{id}/followers")
    Call<List<Follower>> getUsersFollowers(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("users/{id}/following")
    Call<List<Followee>> getFollowingByUser(@Path("id") long userId, @Query("page") int page, @Query("per_page") int perPage);

    @GET("user/following")
    Call<List<Followee>> getFollowingByCurrentUser();

    // 204 when the current user follows the user, 404 otherwise.
    @GET("user/following/{id}")
    Call<Void> checkUserIsFollowed(@Path("id") long userId);

    // 204 on success.
    @PUT("users/{id}/follow")
    Call<Void> followUser(@Path("id") long userId);

    // 204 on success.
    @DELETE("users/{id}/follow")
    Call<Void> unfollowUser(@Path("id") long userId);

    @GET("user/buckets")
    Call<List<Bucket>> getAuthenticatedUsersBuckets();

    // Retrofit 1 (RestAdapter), synchronous: a non-2xx answer, 304 included, throws RetrofitError.
    @retrofit.http.GET("/user/following/shots")
    List<Shot> shotsForUserFollowedByUser();
}
