/*
 * Holds six text fields that each start as the empty string and have only getters, so values can
 * only come from reflection-based parsing and a getter never hands back null for an absent key.
 */
package co.bravatra.commonlib.firebase.models;

/** A push message as PushDialogActivity reads it (Gson); a missing key stays "" so its view stays hidden. */
public class PushDialogModel {
    private String title = "";
    private String body = "";
    private String imageUrl = "";
    private String action = "";
    private String primaryText = "";
    private String secondaryText = "";

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public String getImageUrl() { return imageUrl; }

    public String getAction() { return action; }

    public String getPrimaryText() { return primaryText; }

    public String getSecondaryText() { return secondaryText; }
}
