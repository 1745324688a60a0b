/*
 * Holds the image URL list and the description parsed from a web page's share request.
 */
package app.common.share;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页 shareImgList 传来的 JSON：{"imageUrls": [...], "description": "..."}
 */
public class ShareImageList {

    private List<String> imageUrls = new ArrayList<String>();
    private String description;

    public List<String> getImageUrls() {
        // A null field yields a new empty list, so callers can iterate without a check, but
        // changes to that list are not kept.
        return imageUrls == null ? new ArrayList<String>() : imageUrls;
    }

    public String getDescription() {
        return description;
    }

}
