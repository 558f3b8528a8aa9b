package velbeto.dribbbleapp.rest.velbeto.backend;

import velbeto.dribbbleapp.rest.velbeto.backend.models.VelbetoUser;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;
import velbeto.dribbbleapp.rest.velbeto.backend.models.CheckSum;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyApplyAT;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyClientEvent;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyFollowUser;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyUploadShots;
import velbeto.dribbbleapp.rest.velbeto.backend.models.response.FeaturedShotsResponse;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.BalanceResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.FollowAwardResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.LikeAwardResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.ProfileResult;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface for back-end API
 */
public interface VelbetoBackend {

    /**
     * Gets the profile of the current user.
     *
     * @return - profile of the current user
     */
    @GET("profile")
    Call<BaseVelbetoResponseModel<ProfileResult>> getProfile();


    /**
     * Sets profile info
     *
     * @param user - dribbble user body.
     * @return - current user profile
     */
    @POST("profile")
    Call<BaseVelbetoResponseModel<ProfileResult>> setProfile(@Body User user);


    /**
     * return balance only
     *
     * @return balance of user
     */
    @GET("profile/balance")
    Call<BaseVelbetoResponseModel<BalanceResult>> balance();

    /**
     * Activates promotion for current user.
     *
     * @return - profile of the current user
     */
    @POST("profile/start_promoute")
    Call<BaseVelbetoResponseModel<ProfileResult>> startPromotion();

    /**
     * Stops promotion.
     */
    @POST("profile/stop_promoute")
    Call<BaseVelbetoResponseModel> stopPromotion();

    /**
     * Applies the auth token.
     *
     * @param body - auth token body.
     * @return - logined user
     */
    @POST("applyat")
    Call<BaseVelbetoResponseModel<VelbetoUser>> applyAuthToken(@Body RequestBodyApplyAT body);

    /**
     * Logout current user.
     */
    @POST("logout")
    Call<BaseVelbetoResponseModel> logout();

    /**
     * Requests a checksum for authorization.
     *
     * @return - checksum
     */
    @POST("getchecksumforauth")
    Call<BaseVelbetoResponseModel<CheckSum>> createChecksum();

    /**
     * Reward user for follow users
     *
     * @param body - user to follow.
     * @return - follow award result
     */
    @POST("follow/i_follow_somebody")
    Call<BaseVelbetoResponseModel<FollowAwardResult>> followUser(@Body RequestBodyFollowUser body);


    /**
     * Reward user for follow to us
     */
    @POST("follow/follow_us_special")
    Call<BaseVelbetoResponseModel> followUs();


    /**
     * Reward user for like on specific shots
     *
     * @param body - shot body
     * @return - reward result
     */
    @POST("v2/shot/i_like_shot")
    Call<BaseVelbetoResponseModel<LikeAwardResult>> likeShot(@Body Shot body);

    /**
     * Fetches a page of promoted shots.
     *
     * @param pageNumber page number
     * @param countOnPage shots per page
     * @return shots that promoted at this moment
     */
    @GET("v2/shot/list_promoute")
    Call<BaseVelbetoResponseModel<FeaturedShotsResponse>> fetchFeaturedShots(@Query("page_number") int pageNumber, @Query("count_on_page") int countOnPage);

    /**
     * Sends client events to the server.
     *
     * @param body client events
     */
    @POST("client_events")
    Call<BaseVelbetoResponseModel> clientEvent(@Body RequestBodyClientEvent body);


    /**
     * Synchronizes shots with the server.
     *
     * @param body shots to upload
     */
    @POST("v2/shot/sync")
    Call<BaseVelbetoResponseModel> syncShots(@Body RequestBodyUploadShots body);

}
