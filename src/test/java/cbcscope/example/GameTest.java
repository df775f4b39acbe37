/*
 * Base for the host-game tests. It builds a fresh ExampleGame per test with its printed output
 * captured, and closes it afterwards. Helpers run input lines, look up a named cannon's server or
 * client entity, and read that entity's local aim angles.
 */
package cbcscope.example;

import com.example.cbcscope.client.ScopeViewHandler;
import com.example.cbcscope.control.AimAngles;
import com.example.cbcscope.control.RemoteCannonController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import rbasamoyai.createbigcannons.cannon_control.contraption.PitchOrientedContraptionEntity;

/** One host game per test; run() returns what the input lines printed. */
abstract class GameTest {
    /**
     * One buffer for the whole test; run() clears it first, so each call returns only what its own
     * lines printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The same handler instance in every test, so tests that change zoom or reticle style set them
     * back before they end.
     */
    final ScopeViewHandler scope = ScopeViewHandler.getInstance();
    ExampleGame game;

    @BeforeEach
    void startGame() {
        game = new ExampleGame(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void closeGame() {
        game.close();
    }

    String run(String... lines) {
        printed.reset();
        for (String line : lines) game.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs the lines and fails unless the scope view ended up active.
     */
    void scoped(String... lines) {
        run(lines);
        assertTrue(scope.isActive());
    }

    PitchOrientedContraptionEntity server(String name) {
        return game.cannons.get(name).server();
    }

    PitchOrientedContraptionEntity client(String name) {
        return game.cannons.get(name).client();
    }

    static AimAngles local(PitchOrientedContraptionEntity cannon) {
        // orElseThrow fails the test outright when the controller yields no local angles.
        return RemoteCannonController.localAngles(cannon).orElseThrow();
    }
}
