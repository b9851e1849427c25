// Stand-in for the Facebook SDK (plain stand-in, not the served SDK): a Graph answer. No network
// is used; the connection only reports the answer's HTTP status.
package com.facebook;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public final class GraphResponse {
    private final JSONObject jsonObject;
    private final HttpURLConnection connection;

    GraphResponse(JSONObject jsonObject, final int status) {
        this.jsonObject = jsonObject;
        this.connection = new HttpURLConnection(null) {
            // Never throws IOException, as a real connection's getResponseCode can.
            @Override
            public int getResponseCode() {
                return status;
            }

            @Override
            public void connect() {
                connected = true;
            }

            @Override
            public void disconnect() {
                connected = false;
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
