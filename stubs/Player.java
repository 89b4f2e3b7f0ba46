// Stand-in for the script host's player: starts one virtual user and runs its iterations.
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.http.api.HTTPService;

public class Player {

    public static void main(String[] args) throws Exception {
        script user = new script();
        user.http = new HTTPService(user.variables);
        user.adfload = new AdfLoadService();
        user.initialize();
        for (int i = args.length > 0 ? Integer.parseInt(args[0]) : 1; i > 0; i--) {
            user.http.clearCookies(); // a new browser session each iteration
            user.run();
        }
        user.finish();
    }
}
