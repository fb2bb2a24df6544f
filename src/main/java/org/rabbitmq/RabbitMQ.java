package org.rabbitmq;

import android.content.Context;
import android.util.Log;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.pelrirel.period28.R;

/**
 * Publishes diagnostic events to an AMQP broker, whose address is the resource amqp_uri. Each event
 * goes to its own queue as one JSON object of its name and value pairs. Publishing runs on a
 * background thread; when the broker cannot be reached the event is logged and dropped.
 */
public class RabbitMQ {

    private static final String TAG = "RabbitMQ";

    private final ConnectionFactory factory = new ConnectionFactory();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "amqp-publisher");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Connection connection;
    private Channel channel;

    public static RabbitMQ setupConnection(Context context) {
        RabbitMQ rabbitMQ = new RabbitMQ();
        try {
            rabbitMQ.factory.setUri(context.getString(R.string.amqp_uri));
        } catch (Exception e) {
            Log.w(TAG, "Bad broker address", e);
        }
        rabbitMQ.factory.setConnectionTimeout(2000);
        return rabbitMQ;
    }

    /**
     * @param stats name, value, name, value ...; a value may be a collection
     */
    public void publishToAMQP(final String queueName, Object... stats) {
        final JSONObject message = new JSONObject();
        try {
            for (int i = 0; i + 1 < stats.length; i += 2) {
                message.put(String.valueOf(stats[i]), JSONObject.wrap(stats[i + 1]));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Event not encoded: " + queueName, e);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Channel channel = openChannel();
                    channel.queueDeclare(queueName, false, false, false, null);
                    channel.basicPublish("", queueName, null, message.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    Log.w(TAG, "Event dropped: " + queueName + " " + message + " (" + e + ")");
                    connection = null;
                }
            }
        });
    }

    private Channel openChannel() throws Exception {
        if (connection == null || !connection.isOpen() || channel == null || !channel.isOpen()) {
            connection = factory.newConnection();
            channel = connection.createChannel();
        }
        return channel;
    }
}
