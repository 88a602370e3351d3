/*
 * Sends JSON requests through a shared Volley queue and delivers each reply to a VolleyCallback as
 * an object parsed by Gson. setVolleyConfig must be called before any request, because apply,
 * initHeaders and the response handlers all read the static config and throw when it is missing.
 * When CacheParams has a positive duration, apply first tries a saved, unexpired JSON reply and
 * skips the network if that reply parses. Network replies must carry a boolean status field. True
 * replies are cached and unwrapped through the config's split key; false or malformed replies, and
 * Volley errors, go through handleError.
 */
package co.bravatra.commonlib.volley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import co.bravatra.commonlib.CommonLib;
import co.bravatra.commonlib.DebugMode;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import cache.CacheManager;
import cache.CacheParams;

import config.VolleyConfig;

import storage.PrefsHelper;

import utils.Globals;
import utils.SignatureUtils;

public class VolleyHelper extends Vars {

    private static final String TAG = Globals.TAG + "vh";
    /**
     * There is one lazily created instance, and whichever getInstance call runs first fixes its
     * Context.
     */
    private static VolleyHelper volleyHelper;
    public static int GET = Request.Method.GET, POST = Request.Method.POST, PUT = Request.Method.PUT, DELETE = Request.Method.DELETE;
    /**
     * The map is shared by every request and persists across them. Values added through
     * addParamToHeader are sent with all later requests.
     */
    Map<String, String> headerParams = new HashMap<>();
    private final Context context;
    /**
     * The config is static, so setVolleyConfig and setAccessToken affect requests made through any
     * instance.
     */
    private static VolleyConfig volleyConfig;

    public static VolleyHelper getInstance() {
        if (volleyHelper == null)
            volleyHelper = new VolleyHelper(CommonLib.getContext());
        return volleyHelper;
    }

    public static VolleyHelper getInstance(Context mContext) {
        if (volleyHelper == null)
            volleyHelper = new VolleyHelper(mContext);
        return volleyHelper;
    }

    public VolleyHelper(Context context) {
        this.context = context;
    }

    private VolleyConfig getVolleyConfig() {
        if (volleyConfig == null)
            throw new RuntimeException("volleyConfig is null,please set volley config and try again");
        return volleyConfig;
    }

    /**
     * The result is the Base64 digest of the first signing certificate only, because the loop
     * breaks after one pass. Any failure, such as an unknown algorithm name, is logged and yields
     * "".
     */
    @SuppressLint("PackageManagerGetSignatures")
    private String getSign(String algorithm) {
        try {
            String signature = "";
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature appSignature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(appSignature.toByteArray());
                signature = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
                if (DebugMode.enabled)
                    Log.e("KeyHash  -->>>>>>>>>>>>", signature);
                break;
            }
            return signature;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return "";

    }

    /**
     * Replaces any earlier value for the same header name, and the value stays in place for every
     * later request.
     */
    public synchronized void addParamToHeader(String param, String value) {
        headerParams.remove(param);
        headerParams.put(param, value);
    }

    /**
     * Called from getHeaders for each request and writes into the shared map, so entries persist
     * across calls. Volley's network threads call it at once, so it holds the lock and hands each
     * request its own copy.
     */
    private synchronized Map<String, String> initHeaders() {
        headerParams.put("Content-Type", "application/json");
        headerParams.put(getAppName(), context.getPackageName());
        headerParams.put(getVersionCode(), String.valueOf(Globals.appInfo.versionCode));
        headerParams.put(getSeen(), String.valueOf(PrefsHelper.getInt("admobSeen", 0)));
        // The token header is filled from Globals only when it is absent, so a token set through
        // addParamToHeader is never overwritten here.
        if(!headerParams.containsKey(getToken()))
            headerParams.put(getToken(), Globals.appInfo.token);

        if (getVolleyConfig().sendSignature) {
            // The header value is the digest of the first signature computed with the algorithm
            // named by getMd5(). The SHA header below lists every signature instead, joined by
            // commas.
            headerParams.put(getSign(), getSign(getMd5()));
            String[] signatures;
            try {
                Signature[] appSignatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                signatures = new String[appSignatures.length];
                for (int i = 0; i < appSignatures.length; i++)
                    signatures[i] = SignatureUtils.toShaHex(appSignatures[i]);
            } catch (Exception e) {
                Log.e("l9", "Error getting app signatures", e);
                signatures = null;
            }
            // When the signatures cannot be read, the SHA header is simply left out (or keeps the
            // value from an earlier request).
            if (signatures != null && signatures.length > 0) {
                headerParams.put(getShaHexadecimal(), TextUtils.join(",", signatures));
            }
        }
        // Removal matters because the map is shared. Without it, clearing the access token would
        // keep sending the last bearer header.
        if (!getVolleyConfig().accessToken.isEmpty())
            headerParams.put("Authorization", "bearer " + getVolleyConfig().accessToken);
        else
            headerParams.remove("Authorization");

        return new HashMap<>(headerParams);
    }

    private void handleAuthFailureError(VolleyError volleyError) {
        if (volleyError != null) {
            // Only an HTTP 401 reaches the listener. Timeouts and other status codes are reported
            // through handleError alone.
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                if (getVolleyConfig().authFailureListener != null)
                    getVolleyConfig().authFailureListener.onResponse();
            }
        }
    }

    public static void setVolleyConfig(VolleyConfig volleyConfig) {
        VolleyHelper.volleyConfig = volleyConfig;
    }

    /**
     * Writes into the shared config, and initHeaders reads it on every request, so the new token
     * applies to requests whose headers have not yet been built.
     */
    public static void setAccessToken(String accessToken) {
        if (volleyConfig == null)
            throw new RuntimeException("volleyConfig is null,please set volley config first and try again");
        volleyConfig.accessToken = accessToken;
    }

    //region:apply

    public void apply(String url) {
        // The shorter overloads fill in defaults: GET, no body, Globals.TAG as the tag, and no
        // cache. This one also passes no callback, so its reply is only logged.
        apply(GET, url, null, null, Globals.TAG);
    }

    public <T> void apply(int method, String url, VolleyCallback<T> callback) {
        apply(method, url, null, callback);
    }

    public <T> void apply(String url, VolleyCallback<T> callback) {
        apply(GET, url, null, callback);
    }

    public <T> void apply(String url, VolleyCallback<T> callback, String tag) {
        apply(GET, url, null, callback, tag);
    }

    public void apply(int method, String url, JSONObject jsonRequest) {
        apply(method, url, jsonRequest, null);
    }

    public <T> void apply(int method, String url, JSONObject jsonRequest, VolleyCallback<T> callback) {
        apply(method, url, jsonRequest, callback, Globals.TAG);
    }

    public <T> void apply(int method, String url, JSONObject jsonRequest, VolleyCallback<T> callback, String tag) {
        apply(method, url, jsonRequest, callback, tag, null);


    }

    public <T> void apply(int method, String url, JSONObject jsonRequest, VolleyCallback<T> callback, final String tag, final CacheParams cacheParams) {
        if (DebugMode.enabled) {
            Log.i(tag, String.format("VolleyHelper > apply >  \nmethod:%s\nurl:%s\njsonRequest:%s\ntag:%s", method, url, jsonRequest, tag));
        }

        final String splitKey = getVolleyConfig().splitKey;

        // Caching is considered only with a positive duration. For example, a duration of 0 or
        // null CacheParams always goes to the network and never stores the reply.
        boolean isAddToCache = cacheParams != null && cacheParams.duration > 0;
        if (isAddToCache)
            try {

                CacheManager cacheManager = CacheManager.getInstance();
                // Only a key that has not expired leads to reading the saved JSON.
                boolean isExpired = cacheManager.isExpired(cacheParams.key);
                JSONObject cachedData = null;
                if (!isExpired) {
                    PrefsHelper.init();
                    // A missing entry yields "", which fails to parse and leaves cachedData null,
                    // so the request falls through to the network.
                    String data = PrefsHelper.preferences.getString("cacheData_" + cacheParams.key, "");
                    try {
                        cachedData = new JSONObject(data);

                    } catch (JSONException ignored) {

                    }
                }

                if (DebugMode.enabled) {
                    Log.i(tag, "cached data : " + cachedData);
                }
                // a readable cached response is served instead of a network call
                if (cachedData != null) {
                    Log.i(tag, "apply: return cached data");
                    if (callback != null)
                        toObject(callback, tag, cachedData, splitKey);
                    // Returning here means no request is queued, and the callback receives data
                    // from the stored full reply, unwrapped by the same split key as a live reply.
                    return;

                }

            } catch (Exception exception) {
                if (DebugMode.enabled)
                    Log.e(tag, "apply > read cache error: ", exception);
            }
        // Both listeners capture the call's tag, URL and cache settings, because Volley invokes
        // them later on its delivery thread.
        Response.Listener<JSONObject> responseListener = response -> handleApplyResponse(tag, url, isAddToCache, cacheParams, callback, splitKey, response);
        Response.ErrorListener errorListener = volleyError -> handleApplyError(callback, tag, url, volleyError);
        Request<JSONObject> volleyRequest = new JsonObjectRequest(method, url, jsonRequest, responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are rebuilt each time Volley asks for them, so config or token changes
                // made after apply still apply to this request.
                return initHeaders();
            }
        };
        volleyRequest.setTag(tag);
        // The timeout is 20 seconds per attempt, with Volley's default retry count and backoff
        // multiplier.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's own HTTP cache is turned off, so CacheManager is the only cache in play.
        volleyRequest.setShouldCache(false);
        VolleySingleton.getInstance(context).addToRequestQueue(volleyRequest);
    }

    private void handleApplyResponse(String tag, String url, boolean isAddToCache, CacheParams cacheParams, VolleyCallback callback, String splitKey, JSONObject jsonObject) {
        try {
            if (DebugMode.enabled)
                Log.i(tag, "VolleyHelper > apply > onResponse > from > " + url + ": " + jsonObject);
            String statusKey = getVolleyConfig().statusKey;
            // The RuntimeException thrown here is caught by the generic catch below, so the caller
            // sees ErrorType.EXCEPTION rather than a crash.
            if (!jsonObject.has(statusKey)) {
                Log.e(TAG, "apply: response not contain Status key");
                throw new RuntimeException("Your response not contain the '" + statusKey +
                        "' key and you look for it. please init() VolleyHelper in your applicationLoader and try again.");
            }

            // A status value that cannot be read as a boolean throws a JSONException, which is
            // reported as JSON_EXCEPTION.
            boolean status = jsonObject.getBoolean(statusKey);
            if (status) {
                // The whole reply is stored, not just the split-key field, which matches what the
                // cache-read path in apply unwraps.
                if (isAddToCache)
                    CacheManager.getInstance().put(cacheParams.cacheType, cacheParams.duration, jsonObject, cacheParams.key);
                if (callback != null)
                    toObject(callback, tag, jsonObject, splitKey);
            } else {

                Log.e(TAG, "apply: status false");
                handleError(callback, VolleyCallback.ErrorType.STATUS_FAIL, jsonObject, tag,
                        "status failed!: " + jsonObject, null);

            }
        } catch (JSONException ex) {
            handleError(callback, VolleyCallback.ErrorType.JSON_EXCEPTION, jsonObject, tag,
                    "JSONException: ", ex);

        } catch (Exception ex) {
            handleError(callback, VolleyCallback.ErrorType.EXCEPTION, jsonObject, tag,
                    "Exception: ", ex);
        }
    }

    private void handleApplyError(VolleyCallback callback, String tag, String url, VolleyError volleyError) {
        handleError(callback, VolleyCallback.ErrorType.VOLLEY_ERROR, null, tag,
                "VolleyError > url > " + url + " :", volleyError);
        // The error is always reported to the callback first; the auth-failure listener then fires
        // only for a 401.
        handleAuthFailureError(volleyError);
    }

    /**
     * Callers check that the callback is non-null before calling here. A missing split key in the
     * reply is reported as JSON_EXCEPTION.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void toObject(VolleyCallback<T> callback, String tag, JSONObject jsonObject, String splitKey) {
        String response = null;
        try {
            // org.json's getString also accepts a nested object or array and returns its JSON
            // text, which Gson then parses.
            response = jsonObject.getString(Objects.requireNonNull(splitKey));
        } catch (JSONException ex) {
            VolleyHelper.getInstance().handleError(callback, VolleyCallback.ErrorType.JSON_EXCEPTION, null, tag,
                    "serializeData > Exception: ", ex);
            return;
        }

        // The target type is read from the interfaces the callback's class declares directly. An
        // anonymous new VolleyCallback<User>() gives VolleyCallback<User>, while a lambda, or a
        // class that only inherits the interface, gives no type argument and ends in onFailure.
        Type[] types = callback.getClass().getGenericInterfaces();

        if (types.length == 0) {
            callback.onFailure(VolleyCallback.ErrorType.EXCEPTION, "lib cannot find posted generic class type.");
            return;
        }


        for (Type type : types) {
            if (type instanceof ParameterizedType) {
                Type[] t = ((ParameterizedType) type).getActualTypeArguments();
                if (t.length > 0) {
                    // The first parameterized interface wins. With VolleyCallback<User>, t[0] is
                    // User, and Gson builds a User from the split-key text.
                    callback.onSuccess(new Gson().fromJson(response, t[0]));
                    return;
                }
            }


        }
        callback.onFailure(VolleyCallback.ErrorType.EXCEPTION, "lib cannot find posted generic class type.");
    }

    //endregion:apply

    //region:helpers

    public void cancel(Object tag) {
        // Cancels every queued request carrying this tag, the same tag that apply set. Failures
        // are only logged.
        try {
            VolleySingleton.getInstance(context).cancel(tag);
        } catch (Exception e) {
            Log.e(Globals.TAG, "cancel: ", e);
        }
    }

    /**
     * The callback receives the reply JSON when there is one and an empty JSONObject otherwise, as
     * with Volley errors. Logging of the message and exception happens only in debug mode.
     */
    public <T> void handleError(VolleyCallback<T> callback, VolleyCallback.ErrorType errorType, JSONObject jsonObject, String tag, String logMessage, Exception ex) {
        Log.i(TAG, "apply: 25");
        if (callback != null) {

            JSONObject body = jsonObject == null ? new JSONObject() : jsonObject;
            Log.i(TAG, "apply: 26");
            callback.onFailure(errorType, body);

        }
        if (DebugMode.enabled) {
            if (ex == null) Log.e(tag, "VolleyHelper > handleError > " + logMessage);
            else {
                Log.e(tag, "VolleyHelper > handleError > " + logMessage, ex);
                ex.printStackTrace();
            }
        }
    }
//endregion:helpers


}
