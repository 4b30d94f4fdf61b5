// Stand-in for xUtils 2 (not served; see README): form parameters of a request.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The parameters as an application/x-www-form-urlencoded body. */
    public byte[] toFormBody() {
        StringBuilder form = new StringBuilder();
        for (String[] param : bodyParams) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param[0], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(String.valueOf(param[1]), StandardCharsets.UTF_8));
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }
}
