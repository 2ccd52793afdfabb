/*
 * Serialises each outgoing JSONObject to its JSON text with toString so it can be sent over the
 * websocket.
 */
package com.adventnet.passtrix.qrLogin;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import org.json.JSONObject;

public class QRWebsocketEncoder implements Encoder.Text<JSONObject> {

    @Override
    public String encode(JSONObject loginData) throws EncodeException {
        return loginData.toString();
    }

    @Override
    public void init(EndpointConfig endpointConfig) {

    }

    @Override
    public void destroy() {

    }
}
