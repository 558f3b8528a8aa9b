/*
 * Builds a 429 Retrofit error response with chosen headers and passes it to
 * DribbbleServiceHelper.handleRetrofitLimitError. It then returns the first broadcast the
 * application sent. Earlier broadcasts are cleared before each call, so every case sees only its
 * own.
 */
package velbeto.dribbbleapp.rest.service;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of DribbbleServiceHelper.handleRetrofitLimitError, the broadcast of a 429's delay.
 */
public class LimitErrorTest extends AppTestCase {
    /**
     * 1800000000 in epoch seconds.
     */
    private static final String DATE = "Fri, 15 Jan 2027 08:00:00 GMT";

    /**
     * X-RateLimit-Reset under two minutes after Date gives code 3 and the delay, from two minutes code 4; no X-RateLimit-Remaining, no broadcast.
     */
    @Test
    public void limitCodeFromDateAndReset() {
        // A reset of 1800000119 is 119 s after Date's 1800000000, under the 120 s cut-off. So the
        // per-minute code is expected, with the delay in milliseconds: 119 × 1000 = 119000.
        Intent minute = limit("Date", DATE, "X-RateLimit-Reset", "1800000119", "X-RateLimit-Remaining", "0");
        assertEquals(VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_MINUTE_ERROR, minute.getIntExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, -1));
        assertEquals(119000L, minute.getLongExtra(ServiceConstants.DELAY_BEFORE_NEXT_REQUEST, -1));
        // At exactly 120 s the per-day code is expected, which puts the boundary between 119 and
        // 120 seconds.
        Intent day = limit("Date", DATE, "X-RateLimit-Reset", "1800000120", "X-RateLimit-Remaining", "0");
        assertEquals(VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_DAY_ERROR, day.getIntExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, -1));
        // With Date and Reset but no X-RateLimit-Remaining nothing is broadcast, so limit returns
        // null.
        assertNull(limit("Date", DATE, "X-RateLimit-Reset", "1800000060"));
    }

    /**
     * Headers are given as alternating name and value strings, the form Headers.of takes.
     */
    private static Intent limit(String... headers) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric keeps broadcasts across calls, so the list is cleared first; otherwise
        // get(0) would return the previous case's intent.
        shadowOf(app).clearBroadcastIntents();
        // The request URL is only there because okhttp's Response.Builder needs a request,
        // protocol, code and message to build; nothing is sent to it.
        DribbbleServiceHelper.getInstance().handleRetrofitLimitError(Response.error(ResponseBody.create(null, ""),
                new okhttp3.Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                        .protocol(Protocol.HTTP_1_1).code(ResponseCodes.LIMIT_EXCEED).message("Too Many Requests").headers(Headers.of(headers)).build()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(0);
    }
}
