/*
 * okhttp calls onFailure or onResponse, exactly one of them. onResponse turns every kind of bad
 * answer into onError, so a subclass sees exactly one of onSuccess or onError per call. The
 * backend's code inside the JSON is not checked here; that is left to onSuccess.
 */
package app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmeren.traveler.MyApplication;
import com.wochuang.json.NativeLib;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Callback of a backend request: the answer is decoded with NativeLib.getResponseData and its JSON
 * goes to onSuccess, whatever its code; a failed call or an answer that does not decode goes to
 * onError. Both run on an okhttp worker thread and do nothing unless a subclass overrides them.
 */
public abstract class HttpCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        onError(e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        JSONObject json;
        // try-with-resources closes the body on every path, including a decode failure.
        try (ResponseBody body = response.body()) {
            json = JSON.parseObject(NativeLib.getResponseData(MyApplication.getAppContext(), body.string()));
        } catch (Exception e) {
            // Any exception while reading or decoding, including a null body, becomes one error
            // that names the URL.
            onError("Invalid answer from " + call.request().url());
            return;
        }
        // fastjson gives null for empty text, and that case is reported on its own.
        if (json == null) {
            onError("Empty answer from " + call.request().url());
            return;
        }
        onSuccess(json);
    }

    public void onSuccess(JSONObject json) {
    }

    public void onError(String error) {
    }
}
