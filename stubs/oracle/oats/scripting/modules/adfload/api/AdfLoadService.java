// Stand-in for the script host's ADF load module: the script holds one and calls nothing on it.
package oracle.oats.scripting.modules.adfload.api;

public class AdfLoadService {
}
