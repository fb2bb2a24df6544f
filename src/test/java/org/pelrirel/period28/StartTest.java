/*
 * Checks that a fresh start without sign-in shows the sign-in methods and no tabs. Also checks
 * that Period28App.publishToAMQP sends its key-value pairs as a JSON object to the named queue on
 * the broker at amqp_uri, read back with the RabbitMQ client.
 */
package org.pelrirel.period28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.nio.charset.StandardCharsets;

import org.Period28App;
import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void notSignedInStartShowsTheSignInMethods() {
        start();

        assertNotNull(fragment("signInMethodsFragment"));
        assertNull(tabs());
        assertTrue(shows(activity.getString(R.string.log_in_with_facebook)));
        assertTrue(shows(activity.getString(R.string.without_registration)));
    }

    @Test
    public void publishedEventArrivesInItsQueue() throws Exception {
        start();
        // A nanoTime suffix gives each run its own queue, so no earlier message is read.
        String queue = "period28-test-" + System.nanoTime();

        Period28App.publishToAMQP(queue, "monthString", "2026-12", "monthsAhead", 6);

        ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(activity.getString(R.string.amqp_uri));
        try (Connection connection = factory.newConnection()) {
            Channel channel = connection.createChannel();
            GetResponse message = null;
            // Polls up to 100 times, 50 ms apart, about five seconds in all, in case the message
            // arrives after the call returns.
            for (int i = 0; i < 100 && message == null; i++) {
                Thread.sleep(50);
                try {
                    message = channel.basicGet(queue, true);
                } catch (java.io.IOException notDeclaredYet) {
                    channel = connection.createChannel();
                }
            }
            assertNotNull("no message in " + queue, message);
            JSONObject event = new JSONObject(new String(message.getBody(), StandardCharsets.UTF_8));
            assertEquals("2026-12", event.getString("monthString"));
            assertEquals(6, event.getInt("monthsAhead"));
            channel.queueDelete(queue);
        }
    }
}
