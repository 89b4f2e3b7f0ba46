// Stand-in for the script host's annotation on the services it hands a script.
package oracle.oats.scripting.modules.basic.api;

public @interface ScriptService {
}
