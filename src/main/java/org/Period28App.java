/*
 * Initializes the Facebook SDK and a RabbitMQ connection at startup, and exposes static publishing
 * of values to a named queue.
 */
package org;

import android.app.Application;

import com.facebook.FacebookSdk;

import org.rabbitmq.RabbitMQ;

public class Period28App extends Application {

    private static RabbitMQ rabbitMQ;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        rabbitMQ = RabbitMQ.setupConnection(this);
    }

    public static void publishToAMQP(String queueName, Object... stats){
        // Needs onCreate to have run first, since rabbitMQ stays null until then.
        rabbitMQ.publishToAMQP(queueName, stats);
    }
}
