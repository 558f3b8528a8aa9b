// Stand-in for the app maker's Dribbble SDK (velbeto.dribbblesdk), written from its callers.
package velbeto.dribbblesdk.service.retrofit;

import velbeto.dribbblesdk.service.retrofit.services.DribbbleBucketService;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleShotsService;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import retrofit2.Retrofit;

public class DribbbleWebServiceHelper {
    // The setting "dribbble.url" lets the start and the tests point the app at another server.
    public static final String DRIBBBLE_URL = System.getProperty("dribbble.url", "https://api.dribbble.com/v1/");

    public static DribbbleShotsService getDribbbleShotsService(Retrofit retrofit) {
        return retrofit.create(DribbbleShotsService.class);
    }

    public static DribbbleUserService getDribbbleUserService(Retrofit retrofit) {
        return retrofit.create(DribbbleUserService.class);
    }

    public static DribbbleBucketService getDribbbleBucketService(Retrofit retrofit) {
        return retrofit.create(DribbbleBucketService.class);
    }
}
