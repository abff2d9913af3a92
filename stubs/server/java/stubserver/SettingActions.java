/*
 * Part of the stand-in for the app's server (see StubServer.java).
 */
package stubserver;

import org.json.JSONObject;

/** The settings screens' calls on the admin host: offer apps, feedback, and the client check. */
final class SettingActions {

    static void register(StubServer s) {
        JSONObject settings = s.data.get("settings");
        s.register("appOffer", r -> new JSONObject().put("offer_list", settings.getJSONArray("offers")));
        s.register("feedback", r -> {
            settings.getJSONArray("feedbacks").put(new JSONObject().put("user_id", r.param("user_id", ""))
                    .put("content", r.param("content", "")).put("time", StubServer.now()));
            return new JSONObject();
        });
        // A client/licence check: this stand-in never passes it.
        s.register("clientVerify", r -> StubServer.failure("1", "client not verified"));
    }
}
