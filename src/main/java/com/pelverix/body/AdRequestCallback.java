/*
 * OkGo string callback for the portal request. On success it parses the JSON body, stores it as
 * view.adItem and signals AboutHandler to show the row.
 */
package com.pelverix.body;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the portal's answer, {"title": ..., "url": ...}, into the about view's adItem. */
final class AdRequestCallback extends StringCallback {
    private final IAboutView view;

    AdRequestCallback(IAboutView view) {
        this.view = view;
    }

    @Override
    public void onSuccess(Response<String> response) {
        try {
            JSONObject answer = new JSONObject(response.body());
            String url = answer.optString("url");
            // optString returns "" for a missing url, so an answer without one leaves adItem
            // unchanged and sends no message.
            if (!StringUtils.isEmpty(url)) {
                view.adItem = new AdInfo(answer.optString("title"), url);
                view.handler.sendEmptyMessage(AboutHandler.AD_LOADED);
            }
        } catch (JSONException e) {
            // A body that isn't valid JSON is only logged.
            e.printStackTrace();
        }
    }
}
