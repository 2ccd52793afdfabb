/*
 * Turns incoming websocket text into an org.json JSONObject for the QR endpoint.
 */
package com.adventnet.passtrix.qrLogin;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class QRWebsocketDecoder implements Decoder.Text<JSONObject> {

    private static final Logger LOGGER  = Logger.getLogger(QRWebsocketDecoder.class.getName());

    @Override
    public void init(EndpointConfig endpointConfig) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public JSONObject decode(String loginData) throws DecodeException {
        JSONParser parser = new JSONParser();
        JSONObject json =null;
        try {
            // Parsed first by the json-simple parser, then its string form is parsed again into
            // org.json; malformed input is logged and decode returns null instead of throwing.
            json  = new JSONObject(parser.parse(loginData).toString());
        } catch (Exception exception){
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return json;
    }

    @Override
    public boolean willDecode(String message) {
        return false;
    }
}
