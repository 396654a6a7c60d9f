/*
 * Feeds text lines to the Server stub and checks what it prints, so the vanish plug-in is
 * exercised end to end through its command and event handlers. Before each test the plug-in's data
 * file is deleted and a fresh Server is built over one shared buffer. feed() clears that buffer
 * before each batch, so assertions see only that batch's output. One test toggles vanish on and
 * off, checking visibility, flight and the damage, pickup and target events; the other checks that
 * a vanished player stays hidden across a quit and a restart.
 */
package me.vanish;

import static org.junit.Assert.*;

import java.io.*;

import org.bukkit.Server;
import org.junit.*;

public class VanishPluginTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void start() {
        new File("plugins/Vanish/data.yml").delete();
        server = new Server(new PrintStream(bytes, true));
    }

    private String feed(String... lines) {
        bytes.reset();
        for (String line : lines) server.handle(line);
        return bytes.toString();
    }

    private static void has(String out, String... parts) { for (String part : parts) assertTrue(part, out.contains(part)); }

    @Test
    public void vanishShieldAndBack() {
        String out = feed("bob join op", "carol join", "alice join", "alice /vanish");
        has(out, "carol sees alice=false", "alice flying=true", "left\",\"with\":[\"alice\"]", "now vanished.");
        assertFalse(out.contains("bob sees alice"));
        for (String event : "damage pickup target".split(" ")) {
            assertEquals("alice " + event + ": cancelled\ncarol " + event + ": allowed\n",
                    feed("alice " + event, "carol " + event));
        }
        has(feed("alice /vanish"), "alice allowFlight=false", "carol sees alice=true",
                "joined\",\"with\":[\"alice\"]", "now visible.");
        assertEquals("[console] {\"color\":\"red\",\"text\":\"Only players can use /vanish.\"}\n", feed("console /vanish"));
    }

    @Test
    public void quitAndRestart() {
        feed("bob join", "alice join", "alice /vanish");
        // A vanished player's quit must print nothing at all, not even a left notice to bob.
        assertEquals("", feed("alice quit"));
        // The second Server starts with no one online and a new plug-in instance, so the checks
        // below test state that outlives both.
        server = new Server(new PrintStream(bytes, true));
        feed("dave join");
        String out = feed("alice join creative");
        has(out, "dave sees alice=false", "still vanished.");
        assertFalse(out.contains("joined"));
        has(feed("erin join"), "erin sees alice=false");
        has(feed("alice /vanish"), "alice allowFlight=true");
    }
}
