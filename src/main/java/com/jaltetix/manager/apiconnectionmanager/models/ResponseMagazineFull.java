package com.jaltetix.manager.apiconnectionmanager.models;

import com.jaltetix.models.jcsip.Magazine;

/*
 * JSON the servers send, as the app's models read it (overview; each model class documents its
 * own keys). Keys are snake_case unless named otherwise; a missing key leaves null, 0 or false.
 *
 * JCSIP, base .../jcsip/mobile/v1/ (JCSIPApi, Gson with PageDeserializer):
 *   GET user/authToken                  {"data": {"secure_string": ".."}}
 *   POST user/guest/reg                 {"data": {"account_id": ".."}}
 *   POST user/guest/bind/{guestID}      "OK"   (a bare JSON string)
 *   GET magazine/{id}                   {"data": Magazine}
 *   GET magazine/{id}/metadata          {"data": MagazineMetadata}
 *   GET magazine/?featured=true&offset=&limit=, GET magazine/library?offset=&limit=,
 *   GET magazine/?keywords=&limit=      {"data": [MagazineMetadata]}
 *   GET magazine/?set_id=&offset=&limit=  {"data": [SetMagazine]}   (same keys as MagazineMetadata)
 *   GET magazine/explore/true/{count}   {"data": [{"key": "<string resource name>", "magazines": [Magazine]}]}
 *   GET magazine/typesWithTransCategories  {"data": [{"id": "1", "name": "..",
 *       "category_image_url_patterns": {"top_category": "..", "sub_category": ".."},
 *       "top_categories": [{"id": "..", "name": ".."}]}]}
 *   GET magazine/bought                 {"data": ["<magazine id>", ..]}
 *   GET magazine/count?set_id=          {"data": 12}
 *   GET magazine/list, GET subscription/, POST payment/reg-purchases/, POST device/linkDevice,
 *   POST device/notificationSettings    any JSON object (only the HTTP status is used)
 *
 * Magazine (models.jcsip.Magazine):
 *   {"id", "uid", "title", "description", "volume", "labels", "set_id", "account_id",
 *    "width": "768", "height": "1024" (numeric strings), "lang_id": "1" (numeric string),
 *    "cover_url", "cover_url_sr", "cover_url_mr", "cover_url_hr", "short_url", "plain_text_url",
 *    "layout_type", "page_transition_mode", "subscription_status", "preview_pages": "1-3",
 *    "modify_date", "modify_timestamp": 0, "current_timestamp": 0, "price": 0.0,
 *    "iap_price": 0.0, "iap_product_id", "can_share": true, "page_count": 2,
 *    "imgWz1", "imgHz1", "imgWz2", "imgHz2", "z1X", "z1Y", "z2X", "z2Y", "z2TileWidth",
 *    "z2TileHeight" (ints, these keys as written),
 *    "img_base_url": "https://host/path/",
 *    "img_url_patterns": {"page_suffix", "tile_suffix", "tile_suffix_fixed", "block_suffix",
 *        "block_suffix_medium"} (suffixes appended to img_base_url),
 *    "iap_subscription_packages": [{"package": {"id", "iap_product_id", "name", "cycle",
 *        "price": "4.99"}}],
 *    "pages": [Page]}
 * MagazineMetadata: "id", "set_id", "title", "volume", "name", "description", "page_count",
 *   "width", "height", "iap_price", "uid", "layout_type", "lang_id", "cover_url_sr",
 *   "cover_url_mr", "cover_url_hr", "modify_date", "subscription_status", "iap_product_id",
 *   "iap_subscription_packages" (numbers as numbers or numeric strings).
 * Page: {"number": "1", "width": "768", "height": "1024" (numeric strings), "modify_timestamp": 0,
 *   "l1_type", "l2_type", "l2_width": 0, "active_data": {...} (read only when an object)}
 * active_data: {"hotspot": [..], "callback": [..], "feedback": [..], "fb_share": [..],
 *   "gallery": [..], "sound_cloud": [..], "sound_player": [..], "rating": [..], "video": [..],
 *   "vimeo": [..], "youtube": [..], "subscribe": [..], "shout_box": [..]}, each list optional.
 *   Every item: "mask": "lbX,lbY,ltX,ltY,rtX,rtY" (corners in page units), "matrix":
 *   "scaleX,scaleY,skewX,skewY,centerX,centerY", "link" (strings). Besides:
 *   hotspot: "shape", "url_struct"; video: "url_struct" (required); sound_player: "artist",
 *   "title", "url_struct"; gallery: "mode" (center|bottom|stretch|crop), "slide_interval": "3"
 *   (seconds, string), "images": [{"title", "description", "url_struct"}];
 *   callback, feedback, rating, subscribe, shout_box: "id", "p_id": 7, "plugin_data" (a string
 *   holding the plugin's settings JSON, next paragraph); fb_share: "plugin_data".
 *   url_struct: {"file_type": "JPG" (upper case), "server_id", "server_url": "https://host/path/",
 *   "uid": ">= 6 chars"}; the file is server_url + folder/uid[0..3]/uid[3..6]/uid.file_type
 *   with folder image (PNG, GIF, JPG), sound (MP3), video (MP4, FLV->.MP4, F4V) or flash (SWF).
 * plugin_data JSON (keys as written): callback, feedback, subscribe: {"name", "email",
 *   "magInfo": {"magID": 1, "pageNum": 1, "userEmail"}, "buttonTextColor", "errorColor",
 *   "borderColor", "textColor", "buttonColor"}; rating: {"name", "maxValue", "voteInterval",
 *   "magInfo", "color", "endDate", "stDate", "minValue"}; shout_box: {"name", "magInfo",
 *   "buttonTextColor", "buttonColor", "borderColor", "labelColor"}; colours are ints.
 *
 * Web services, base .../Frontend/WebService/ (RFRemoteApi, Gson):
 *   gateway.php (req = XML envelope): GetLoginSecStr -> {"response": {"get_login_sec_str":
 *   {"secstr": ".."}}}; RESTOREPURCHASES -> {"restore_purchase": "1"} ("1" = restored);
 *   every other request -> any JSON object (no field is read).
 *   WebsiteGateway/Login.php and auth/{facebook,twitter}/authorize_ios.php -> {"error": 0}
 *   (0 = logged in); registration.php, requirepass.php, update-settings.php -> any JSON object.
 *   pluginAction.php -> {"success": true, "data": "nick: text\nnick2: text2"} (data is the
 *   comment list for getLastComments and sendComment); getRating -> {"success": true,
 *   "data": {"average": "3.5", "can_be_voted": true}}.
 * Others: soundcloud resolve.json -> {"title", "stream_url", "user": {"username"}};
 *   vimeo api/v2/video/{id}.json -> [{"thumbnail_large": "https://.."}].
 */

/**
 * Answer to GET magazine/{id}: {"data": Magazine}, the full issue with its pages.
 */
public class ResponseMagazineFull {
    public Magazine data;
}
