// Stand-in for OkGo (see OkGo): an answer read as UTF-8 text.
package com.lzy.okgo.callback;

import java.nio.charset.StandardCharsets;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(byte[] body) {
        // Always decodes as UTF-8 and ignores any charset in Content-Type, which OkGo's string
        // conversion honours.
        return new String(body, StandardCharsets.UTF_8);
    }
}
