/*
 * Runs one virtual user through signing in to a payables web application and opening its invoice
 * workbench, as a repeatable load-test iteration. initialize sets the browser identity headers
 * once, and run executes once per iteration using the next databank record's context root, user
 * name and password. Each response is mined by regex or XPath solves into named variables, which
 * later requests reference through {{...}} placeholders. So every solve must run after the
 * response it reads and before the request that uses it.
 */
import oracle.oats.scripting.modules.adfload.api.AdfLoadService;
import oracle.oats.scripting.modules.basic.api.IteratingVUserScript;
import oracle.oats.scripting.modules.basic.api.ScriptService;
import oracle.oats.scripting.modules.http.api.HTTPService;

public class script extends IteratingVUserScript {

    /**
     * Injected by the script runtime; every request and solve in run goes through this one client,
     * so its headers and captured variables are shared across steps.
     */
    @ScriptService
    HTTPService http;

    @ScriptService
    AdfLoadService adfload;

    public void initialize() throws Exception {

        // Only the User-Agent setting falls inside this step; the Accept-Language setting after
        // endStep runs outside any step.
        beginStep("No Title", 0);

		//Set the User-Agent
		http.setUserAgent("Mozilla/5.0 (Windows NT 5.2; WOW64; rv:10.0) Gecko/20100101 Firefox/10.0");
        endStep();

		//Set  AcceptLanguage
		http.setAcceptLanguage("en-us,en;q=0.5");

    }

    public void run() throws Exception {
		// Advances the databank once per iteration, so every db.PayablesAvailabilityTxnDataBank
		// placeholder below reads the same record within one run.
		getDatabank("PayablesAvailabilityTxnDataBank").getNextDatabankRecord();

		beginStep("Sign In", 0);

		http.get(85, "{{db.PayablesAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/payables/faces/InvoiceWorkbench", null, null, true, "UTF8", "UTF8");

		// Captures the _afrLoop token from the first page's HTML; the second GET sends it back in
		// its query string.
		http.solve("js_afrLoop",
			"\"_afrLoop\", \"(.+?)\"", "", true, HTTPService.Source.Html, 0,
			HTTPService.EncodeOptions.None);

		http.get(89, "{{db.PayablesAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/payables/faces/InvoiceWorkbench", http.querystring(new HTTPService.Param[]{
				http.param("_afrLoop", "{{js_afrLoop,699012891525000}}"), 
				http.param("_afrWindowMode", "0"), 
				http.param("_afrWindowId", "null"), 
				http.param("_adf.ctrl-state", "19w2fkj3nn_1")
			}), null, true, "UTF8", "UTF8");

		// These XPath solves read the login form's action and hidden fields from the page just
		// fetched; the sign-in POST below resubmits each of them.
		http.solveXPath("web.formaction.loginForm", ".//FORM[@name=\'loginForm\']/@action", "/oam/server/auth_cred_submit", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.input.requestid_xmldecode", ".//INPUT[@name=\'request_id\']/@value", "&#45;1220808316726973724", 0, HTTPService.EncodeOptions.XMLDecode);

		http.solveXPath("web.input.oammt", ".//INPUT[@name=\'oam_mt\']/@value", "null", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.input.ovm", ".//INPUT[@name=\'ovm\']/@value", "null", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.input.cloud", ".//INPUT[@name=\'cloud\']/@value", "null", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.link.ForgotPassword", ".//A[text()=\'Forgot Password\']/@href", "", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.input.registrationUrl", ".//INPUT[@name=\'registrationUrl\']/@value", "", 0, HTTPService.EncodeOptions.None);

		http.solveXPath("web.input.trackRegistrationUrl", ".//INPUT[@name=\'trackRegistrationUrl\']/@value", "", 0, HTTPService.EncodeOptions.None);

		// Takes everything before /oam/ in the Location response header, so the POST targets the
		// authentication server that issued the redirect.
		http.solve("web.login.url",
			"Location: (.+?)/oam/", "", false, HTTPService.Source.ResponseHeader, 0,
			HTTPService.EncodeOptions.None);

		http.post(97, "{{web.login.url,protocol://authHost:authPort}}{{web.formaction.loginForm,/oam/server/auth_cred_submit}}", null, http.postdata(new HTTPService.Param[]{
				http.param("userid", "{{db.PayablesAvailabilityTxnDataBank.UserName,AP_SUPV_OPERATIONS}}"), 
				http.param("password", "{{db.PayablesAvailabilityTxnDataBank.Password,PASSWORD}}"), 
				http.param("request_id", "{{web.input.requestid_xmldecode,&##45;1220808316726973724}}"), 
				http.param("oam_mt", "{{web.input.oammt,null}}"), 
				http.param("ovm", "{{web.input.ovm,null}}"), 
				http.param("cloud", "{{web.input.cloud,null}}"), 
				http.param("forgotPasswordUrl", "{{web.link.ForgotPassword,}}"), 
				http.param("registrationUrl", "{{web.input.registrationUrl,}}"), 
				http.param("trackRegistrationUrl", "{{web.input.trackRegistrationUrl,}}"), 
				http.param("buttonAction", "local"), 
				http.param("Languages", "en-us")
			}), null, true, "UTF8", "UTF8");

		// Uses a new variable name so the token from the sign-in response does not overwrite the
		// earlier one; the workbench GET sends it.
		http.solve("js_afrLoop_1",
			"\"_afrLoop\", \"(.+?)\"", "", true, HTTPService.Source.Html, 0,
			HTTPService.EncodeOptions.None);

		endStep();

		beginStep("Invoice Workbench", 1000);

		http.get(107, "{{db.PayablesAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}/payables/faces/InvoiceWorkbench", http.querystring(new HTTPService.Param[]{
				http.param("_adf.no-new-window-redirect", "true"), 
				http.param("_adf.ctrl-state", "19w2fkj3nn_5"), 
				http.param("_afrLoop", "{{js_afrLoop_1,699028284601000}}"), 
				http.param("_afrWindowMode", "2"), 
				http.param("_afrWindowId", "null")
			}), null, true, "UTF8", "UTF8");

		// Reads the push iframe's source path from the workbench page, then fetches it under the
		// same context root with an ASCII response charset.
		http.solveXPath("web.framesrc.afrPushIframe", ".//IFRAME[@name=\'afr::PushIframe\']/@src", "/payables/afr/blank.html", 0, HTTPService.EncodeOptions.None);

		http.get(111, "{{db.PayablesAvailabilityTxnDataBank.UrlContextRoot,protocol://host:port}}{{web.framesrc.afrPushIframe,/payables/afr/blank.html}}", null, null, true, "UTF8", "ASCII");

		endStep();
    }

    /**
     * Nothing to release after the last iteration.
     */
    public void finish() throws Exception {
    }

}
