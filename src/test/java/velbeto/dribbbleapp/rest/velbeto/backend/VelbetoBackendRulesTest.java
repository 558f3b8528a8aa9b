/*
 * Exercises VelbetoBackendCallback through an anonymous subclass that records which hook ran, and
 * a ResultReceiver that records the result code and bundle. The callback is fed parsed success
 * bodies, an HTTP error and thrown failures. A second test reads VelbetoBackendProcessor's private
 * static booleanAsIntAdapter by reflection and parses sample JSON with it.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.ResponseBody;
import retrofit2.Response;
import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Rules under the backend calls: the callback's routing and the boolean reading of answers.
 */
public class VelbetoBackendRulesTest extends AppTestCase {
    /**
     * mCode and mData are set by the receiver and mHook by the overridden hooks. They are kept
     * across calls, so each step resets or overwrites what it checks.
     */
    private int mCode;
    private Bundle mData;
    private String mHook;

    /** Body code 0 → onSuccess and REQUEST_SUCCESS; 401 → unauthorized; others, no body and failures → error. */
    @Test
    public void callbackRoutesByBodyCodeAndFailureKind() {
        // A success field of 0 is the success case. The hook name and result code are compared as
        // one string, so both are checked at once.
        respond(0);
        assertEquals("success " + VelbetoBackendConstants.REQUEST_SUCCESS, mHook + " " + mCode);
        respond(VelbetoBackendConstants.ERROR_CODE_UNAUTHORIZED);
        assertEquals("unauthorized " + VelbetoBackendConstants.REQUEST_ERROR_UNAUTHORIZED, mHook + " " + mCode);
        // AUTH_IS_EMPTY is one of the other codes. It reaches onCustomError with the generic
        // REQUEST_ERROR and, unlike a network failure, no ERROR_KIND in the bundle.
        respond(VelbetoBackendConstants.ERROR_CODE_AUTH_IS_EMPTY);
        assertEquals("error " + VelbetoBackendConstants.REQUEST_ERROR, mHook + " " + mCode);
        assertFalse(mData.containsKey(ServiceConstants.ERROR_KIND));
        // mCode is set to -1 so the next assertion proves that a new result arrived, not the one
        // left by the previous call.
        mCode = -1;
        callback().onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        assertEquals(VelbetoBackendConstants.REQUEST_ERROR, mCode);
        // An IOException is tagged ERROR_NETWORK in the bundle, while the IllegalStateException
        // below gets no ERROR_KIND, so the kind follows the type of the exception.
        callback().onFailure(null, new IOException("connection refused"));
        assertEquals(VelbetoBackendConstants.REQUEST_ERROR, mCode);
        assertEquals(VelbetoBackendConstants.ERROR_NETWORK, mData.getInt(ServiceConstants.ERROR_KIND));
        callback().onFailure(null, new IllegalStateException("bad body"));
        assertEquals(VelbetoBackendConstants.REQUEST_ERROR, mCode);
        assertFalse(mData.containsKey(ServiceConstants.ERROR_KIND));
    }

    /** Backend booleans arrive as 1/0 or as true/false; both read. */
    @Test
    @SuppressWarnings("unchecked")
    public void booleanAdapterReadsNumbersAndBooleans() throws Exception {
        // The adapter is a private static field, so it is read by reflection with setAccessible,
        // and get(null) works because the field is static. Renaming the field makes this test fail
        // with NoSuchFieldException.
        Field field = VelbetoBackendProcessor.class.getDeclaredField("booleanAsIntAdapter");
        field.setAccessible(true);
        TypeAdapter<Boolean> adapter = (TypeAdapter<Boolean>) field.get(null);
        assertEquals(true, adapter.fromJson("1"));
        assertEquals(false, adapter.fromJson("0"));
        assertEquals(true, adapter.fromJson("true"));
        assertEquals(false, adapter.fromJson("false"));
        // A quoted "1" also reads as true, and JSON null gives null rather than false.
        assertEquals(true, adapter.fromJson("\"1\""));
        assertNull(adapter.fromJson("null"));
    }

    /**
     * Gson parses {"success": n} into the model, so the callback sees a body with only the success
     * code set. mHook is cleared first, so a call that runs no hook leaves it null.
     */
    @SuppressWarnings("unchecked")
    private void respond(int success) {
        mHook = null;
        callback().onResponse(null, Response.success(new Gson().fromJson("{\"success\":" + success + "}", BaseVelbetoResponseModel.class)));
    }

    /**
     * Each call builds a new callback over a ResultReceiver with a null Handler. Android then runs
     * onReceiveResult on the sending thread, so results are recorded before the callback returns.
     * Each hook records its name and then calls super, so the base class still sends the result to
     * the receiver.
     */
    private VelbetoBackendCallback<Object> callback() {
        return new VelbetoBackendCallback<Object>(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                mCode = resultCode;
                mData = resultData;
            }
        }, new Bundle()) {
            @Override
            protected void onSuccess(BaseVelbetoResponseModel<Object> model, Response response) {
                mHook = "success";
                super.onSuccess(model, response);
            }

            @Override
            protected void onUnauthorized(BaseVelbetoResponseModel<Object> model, Response response) {
                mHook = "unauthorized";
                super.onUnauthorized(model, response);
            }

            @Override
            protected void onCustomError(BaseVelbetoResponseModel<Object> model, Response response) {
                mHook = "error";
                super.onCustomError(model, response);
            }
        };
    }
}
