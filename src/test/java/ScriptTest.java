/*
 * Runs the stub server on port 7001 and three player iterations, capturing standard output to
 * check the server's request log.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ScriptTest {

    @Test
    public void signsInAndOpensTheWorkbenchForEachRecordInTurn() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        PayablesServer.main(new String[]{"7001"});
        Player.main(new String[]{"3"});
        System.setOut(console);
        // Expects loop 1 signing in the first clerk, then loop 2 fetching blank.html with the set
        // browser headers, then the second clerk, and the first clerk again on the third run.
        assertTrue(printed.toString(), printed.toString().matches("(?s).*_afrLoop=1&.*userid=AP_CLERK_ONE&password=Welcome1&request_id=-1&"
                + ".*_afrLoop=2&.*blank.html  \\| Mozilla/5.0 [^\n]*en-us,en;q=0.5\n.*=AP_CLERK_TWO&.*=AP_CLERK_ONE&.*"));
    }
}
