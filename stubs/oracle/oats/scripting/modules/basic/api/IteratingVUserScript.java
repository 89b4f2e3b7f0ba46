// Stand-in for the script host's base class: variables, timed steps and CSV databanks.
package oracle.oats.scripting.modules.basic.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class IteratingVUserScript {

    public Map<String, String> variables = new HashMap<>();
    int databankPosition;
    String stepName;
    long stepStart;

    public interface Databank {
        void getNextDatabankRecord() throws Exception;
    }

    public void beginStep(String name, int thinkMillis) throws InterruptedException {
        Thread.sleep(thinkMillis);
        stepName = name;
        stepStart = System.currentTimeMillis();
    }

    public void endStep() {
        System.out.println(stepName + ": " + (System.currentTimeMillis() - stepStart) + " ms");
    }

    // The first line of databank/<name>.csv names the fields.
    public Databank getDatabank(String name) {
        return () -> {
            var lines = Files.readAllLines(Path.of("databank", name + ".csv"));
            String[] fields = lines.get(0).split(","), values = lines.get(1 + databankPosition++ % (lines.size() - 1)).split(",", -1);
            for (int i = 0; i < fields.length; i++) {
                variables.put("db." + name + "." + fields[i], values[i]);
            }
        };
    }
}
