/*
 * Collects string keys and header names used across the REST layer, along with one time span. The
 * header constants name the HTTP Date header and the rate-limit reset and remaining-count headers,
 * and there is a pattern for parsing such dates. The other strings are keys for values such as
 * auth data, request state, paging, user and shot ids, categories, and lists of shots, likes and
 * followers.
 */
package velbeto.dribbbleapp.rest;

public class ServiceConstants {
    public static final String E_TYPE = "e_type";

    public static final String DATE = "Date";
    /**
     * This is a SimpleDateFormat pattern: abbreviated weekday, day, month name, four-digit year,
     * 24-hour time and numeric zone offset.
     */
    public static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";
    public static final String LIMIT_RESET_DATE = "X-RateLimit-Reset";
    public static final String REMAINING_PER_MINUTE = "X-RateLimit-Remaining";

    public static final String AUTH = "auth";
    public static final String AUTH_TOKEN = "auth_token";

    public static final String STATE = "state";
    public static final String ERROR_KIND = "error_kind";

    public static final String COINS = "coins";
    public static final String NAVIGATION = "navigation";
    public static final String FEATURED_SHOTS_COUNT = "featured_shots_count";
    public static final String SHOTS_FOR_PROMOTION = "shots_for_promotion";
    /**
     * Keys are matched as literal text, so changing a value breaks lookups of anything stored
     * under the old text.
     */
    public static final String DELAY_BEFORE_NEXT_REQUEST = "dalay_before_next_request";
    public static final String SHOTS_COUNT = "shots_count";
    public static final String TAKE_AWARD = "take_award";

    public static final String PAGE_NUM = "page_num";
    public static final String PER_PAGE = "per_page";
    public static final String USER = "user";
    public static final String USER_ID = "user_id";

    public static final String SHOT_ID = "shot_id";
    public static final String SHOT_IS_LIKED = "shot_is_liked";
    public static final String LIKED = "liked";
    public static final String LIKESHOT_CREATED_AT = "shot_created_at";
    public static final String SHOT_OWNER_ID = "shot_owner_id";
    public static final String FOLLOWED = "followed";
    public static final String SHOTS_CATEGORY = "shots_category";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String SHOT_SORT = "shot_sort";

    public static final String PROMOTION_RESPONSE = "promotion_response";

    public static final String SHOT_LIST = "shot_list";
    public static final String SHOT_LIKES_LIST = "shot_likes_list";
    public static final String FOLLOWERS_LIST = "followers_list";
    public static final String UNIQUE_DEVICE_ID = "unique_device_id";
    public static final String RECEIVED_USER = "received_user";

    /**
     * Two minutes in milliseconds: 1 * 60 * 1000 * 2 = 120000.
     */
    public static final long TWO_MINUTE = 1 * 60 * 1000 * 2;


}
