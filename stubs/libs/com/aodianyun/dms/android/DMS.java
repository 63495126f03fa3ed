// Stand-in for aodianyun's DMS messaging client (MQTT): there is no DMS broker here, so connecting
// fails through the listener, and the calls that need a connection throw "not connected".
package com.aodianyun.dms.android;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;

public class DMS {

    public static void init(Context context, String pubKey, String subKey, MqttCallback callback) {
    }

    public static void connect(IMqttActionListener listener) throws MqttException {
        // Fails at once with a null token; a real connect answers later.
        listener.onFailure(null, new MqttException(MqttException.REASON_CODE_SERVER_CONNECT_ERROR));
    }

    public static void subscribe(String topic, IMqttActionListener listener) throws MqttException {
        throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
    }

    public static void unsubscribe(String topic, IMqttActionListener listener) throws MqttException {
        throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
    }

    public static void disconnect(IMqttActionListener listener) throws MqttException {
        throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
    }
}
