/*
 * Holds the app's shared constants as top-level values, grouped by role: server address and path
 * segments, request field names, fragment tags, activity request codes, type strings, Algolia
 * values, language codes, list item types, notification and waypoint kinds, bundle keys, analytics
 * collections and data keys, action strings and analytics event names. Nothing here has state or
 * behaviour. Each `const val` is inlined at compile time into the code that reads it. Several
 * groups reuse the same text in different roles, and changing one constant leaves equal-valued
 * constants in other groups as they are.
 */
package com.welsalor.freeontour.utils

import com.google.android.gms.maps.model.LatLng

/**
 * Has no trailing slash, while the path constants below begin with one, so BASE_URL + CAMPINGS
 * joins them with exactly one separator.
 */
const val BASE_URL = "https://www.campapp.example"
const val LANGUAGE_CONFIGURATION_FILE = "language_configuration.json"

/**
 * North-west corner of a box that EUROPE_SOUTH_EAST completes, spanning latitudes 35 to 70 and
 * longitudes -12 to 32. LatLng takes latitude first, so 70.0 is the northern edge and -12.0 the
 * western one. These two are plain `val`, not `const`, because `const` allows only primitives and
 * String.
 */
val EUROPE_NORTH_WEST = LatLng(70.0, -12.0)
/**
 * South-east corner: 35.0 is the southern latitude and 32.0 the eastern longitude. Both lie inside
 * LatLng's valid range, so neither is clamped or wrapped.
 */
val EUROPE_SOUTH_EAST = LatLng(35.0, 32.0)

const val DEFAULT_SEARCH_QUERY = ""

/**
 * Each path segment starts with a slash and has none at the end, so it can be appended to BASE_URL
 * or to another segment.
 */
const val CAMPINGS = "/campings"
const val PITCHES = "/pitches"
const val ROUTES = "/routes"
const val PROFILE = "/profile"
const val PARTNERS = "/partners"
const val ARTICLES = "/articles"


/**
 * From here to NEWSLETTER_FOT the values are snake_case field names. They are plain strings, so
 * the compiler cannot catch a mismatch with the side that reads them, and it is the value, not the
 * constant's name, that travels.
 */
const val EMAIL = "email"
const val USERNAME = "username"
const val FIRSTNAME = "firstname"
const val LASTNAME = "lastname"
const val MODEL = "model"
const val VEHICLE_TYPE = "vehicle_type"
const val PASSWORD = "password"
const val PASSWORD_CONFIRMATION = "password_confirmation"
const val BRAND_ID = "brand_id"
const val NO_PARTNERS = "no_partners"
const val PRIVACY = "datenschutz"
const val TERMS_AND_CONDITIONS = "agb"
const val NEWSLETTER_BRANDS = "newsletter_brands"
const val NEWSLETTER_PARTNERS = "newsletter_partners"
const val NEWSLETTER_FOT = "newsletter"
const val RESERVATION_REQUEST = "appInterfaceReservationRequest"
/**
 * PART_ONE ends in a slash and each PART_TWO starts with one, so a value goes between them. For an
 * id of 12, "/campings/" + 12 + PART_TWO gives
 * /campings/12/reservation-request/webview?personal_access_token=. The token is appended after
 * that as-is, so it must already be URL-encoded.
 */
const val RESERVATION_REQUEST_URL_PART_ONE = "/campings/"
const val RESERVATION_REQUEST_URL_PART_TWO = "/reservation-request/webview?personal_access_token="
/**
 * Differs from RESERVATION_REQUEST_URL_PART_TWO only in the plural reservation-requests segment
 * and ends on the same open personal_access_token parameter.
 */
const val RESERVATION_REQUESTS_URL_PART_TWO = "/reservation-requests/webview?personal_access_token="
/**
 * Each fragment tag's value is its constant name in lower case, which keeps the six tags distinct.
 */
const val FRAGMENT_USER_CONFIRMATION_TAG = "fragment_user_confirmation_tag"
const val FRAGMENT_ROUTE_DETAILS_TAG = "fragment_route_details_tag"
const val FRAGMENT_PLACE_SEARCH_TAG = "fragment_place_search_tag"
const val FRAGMENT_PARTNER_SEARCH_TAG = "fragment_partner_search_tag"
const val FRAGMENT_PARTNERS_TAG = "fragment_partners_tag"
const val FRAGMENT_PARTNER_DETAILS_TAG = "fragment_partner_details_tag"
/**
 * Request codes are small positive ints counting up from 420. Android returns the request code
 * together with the matching result, so a receiver that compares against these constants keeps
 * working if a number here changes.
 */
const val REQUEST_CODE_ONBOARDING = 420
const val REQUEST_CODE_PERMISSION_STORAGE = 421
const val REQUEST_CODE_PERMISSION_LOCATION = 422
const val REQUEST_CODE_PICK_IMAGE = 423
const val REQUEST_CODE_EDIT_VEHICLE = 424
const val REQUEST_CODE_CAMPING_FILTER = 425
const val REQUEST_CODE_ROUTE_FILTER = 425
const val REQUEST_CODE_SETTINGS = 426
const val REQUEST_CODE_REVIEW = 427
const val REQUEST_CODE_SETTINGS_LOCATION = 428
const val REQUEST_CODE_UPDATE_FAVORITES = 429
const val REQUEST_CODE_PITCHES_FILTER = 430
/**
 * Capitalised type names; the FAVORITE_TYPE_* values below prefix the same names with Freeontour
 * and a backslash.
 */
const val TYPE_ARTICLE = "Article"
const val TYPE_CAMPING = "Camping"
const val TYPE_ROUTE = "Route"
const val TYPE_PITCH = "Pitch"
const val TYPE_PARTNER = "Partner"
const val TYPE_COMMENT = "Comment"
/**
 * "Freeontour\\Article" in source is the runtime string Freeontour\Article, because the doubled
 * backslash is an escape for a single one.
 */
const val FAVORITE_TYPE_ARTICLE = "Freeontour\\Article"
const val FAVORITE_TYPE_ROUTE = "Freeontour\\Route"
const val FAVORITE_TYPE_CAMPING = "Freeontour\\Camping"
const val FAVORITE_TYPE_PITCH = "Freeontour\\Pitch"
const val LANGUAGE = "language"
const val MAILTO = "mailto:"
/**
 * These values have the same text as the FIREBASE_COLLECTION_* and FIREBASE_EVENT_* values further
 * down. Each is still a separate constant, so editing one leaves the others unchanged.
 */
const val ALGOLIA_ROUTES = "routes"
const val ALGOLIA_PITCHES = "pitches"
const val ALGOLIA_CAMPINGS = "campings"
const val ALGOLIA_ARTICLES = "articles"
const val ALGOLIA_PARTNERS = "partners"
const val AMENITY_GROUP_CAMPSITE_PRODUCTS = "group_campsite_products"
const val AMENITY_GROUP_LOCATION_FACILITY = "group_location_facility"
const val AMENITY_GROUP_RECREATION = "group_recreation"
const val AMENITY_GROUP_KIDS = "group_kids"
const val AMENITY_GROUP_DISTANCE_NEARBY = "group_distance_nearby"
const val AMENITY_GROUP_PITCH_INFORMATION = "group_pitch_information"
const val AMENITY_GROUP_PETS_ANIMALS = "group_pets_animals"
/**
 * Two-letter ISO 639-1 codes: en for English, de for German, nl for Dutch.
 */
const val LANGUAGE_EN = "en"
const val LANGUAGE_DE = "de"
const val LANGUAGE_NL = "nl"
/**
 * Item type ids are the distinct ints 0 to 7 with no gaps, so a new type needs another unused int,
 * with 8 being the next.
 */
const val ITEM_TYPE_TITLE = 0
const val ITEM_TYPE_LOAD_MORE = 1
const val ITEM_TYPE_DATA = 2
const val ITEM_TYPE_UNIQUE = 3
const val ITEM_TYPE_ARTICLE = 4
const val ITEM_TYPE_CAMPING = 5
const val ITEM_TYPE_PITCH = 6
const val ITEM_TYPE_ROUTE = 7
const val FREQUENCY_WEEKLY = "weekly"
const val FREQUENCY_BIWEEKLY = "biweekly"
const val FREQUENCY_MONTHLY = "monthly"
/**
 * Unlike the keys around it, this value is a phrase with spaces and capitals, so any comparison
 * against it must match that text exactly, case included.
 */
const val LIKE_REPLY_FAVORITE = "Like, reply and favorite"
const val LIKE = "LikeNotification"
const val FAVORITE = "FavoriteNotification"
const val NOTIFICATION_TITLE = "FREEONTOUR"
/**
 * Algolia filter in attribute:value form that selects only records whose visible_on_search
 * attribute is true.
 */
const val ALGOLIA_VISIBLE_ON_SEARCH_FILTER = "visible_on_search:true"
const val ROUTE_PUBLIC = "public"
/**
 * Waypoint kinds as strings, kept separate from the numeric WAYPOINT_TYPE_* values below.
 */
const val WAYPOINT_PARTNER = "partner"
const val WAYPOINT_PITCH = "pitch"
const val WAYPOINT_CAMPING = "camping"
const val WAYPOINT_GEO = "geo"
const val WAYPOINT_VIA = "via"
const val WAYPOINT_TEXT = "text"
const val WAYPOINT_DAY = "day"
/**
 * Numeric waypoint types 0, 1 and 2, independent of the string kinds above.
 */
const val WAYPOINT_TYPE_NORMAL = 0
const val WAYPOINT_TYPE_START = 1
const val WAYPOINT_TYPE_END = 2
/**
 * Same text as Intent.ACTION_VIEW, written out literally.
 */
const val VIEW = "android.intent.action.VIEW"
const val ROUTE_CALCULATED_ROUTE_OBJECT = "route"
/**
 * In this group the value can differ from the name: ERROR_RATE_GENERAL holds rating_general, so
 * the value is what must match.
 */
const val ERROR_REVIEW = "review"
const val ERROR_STAY_DATE = "stay_date"
const val ERROR_RATE_GENERAL = "rating_general"
const val ERROR_RATE_AVG_OVERALL = "rating_avg_overall"
/**
 * Keys for Bundle and Intent extras run from here to BUNDLE_MODEL. A put and its get must use the
 * identical string, because a Bundle looks keys up by exact match and yields null or a default
 * when nothing matches.
 */
const val BUNDLE_ID = "bundle_id"
const val BUNDLE_CATEGORY = "bundle_category"
const val BUNDLE_CATEGORY_ALL = "bundle_category_all"
const val BUNDLE_CATEGORY_TITLE = "bundle_category_title"
const val BUNDLE_TYPE = "bundle_type"
const val BUNDLE_ROUTES = "bundle_routes"
const val BUNDLE_ROUTE_ID = "bundle_route_id"
const val BUNDLE_POSITION = "bundle_position"
const val BUNDLE_COMMENT_ID = "bundle_comment_id"
const val BUNDLE_REVIEW = "bundle_review"
const val BUNDLE_RECOMMENDED_TAB_SLUG = "bundle_recommended_tab_slug"
/**
 * These three values lack the bundle_ prefix. The first is the third and the second joined with an
 * underscore: "articles" + "_" + "articles_tips" = "articles_articles_tips".
 */
const val BUNDLE_CATEGORY_SECTION_ARTICLES_TIPS = "articles_articles_tips"
const val BUNDLE_CATEGORY_SECTION_TIPS = "articles_tips"
const val BUNDLE_CATEGORY_SECTION_ADVENTURES = "articles"
const val BUNDLE_CATEGORY_SECTION = "bundle_category_section"
const val BUNDLE_ARTICLE_ID = "bundle_article_id"
const val BUNDLE_ARTICLE_SLUG = "bundle_article_slag"
const val BUNDLE_ARTICLE_CATEGORY_BACKGROUND = "bundle_article_category_background"
const val BUNDLE_CAMPING_PITCH_ID = "bundle_camping_pitch_id"
const val BUNDLE_CAMPING_PITCH_SLUG = "bundle_camping_pitch_slug"
const val BUNDLE_IMAGE_URL = "bundle_image_url"
const val BUNDLE_PARTNER_ID = "bundle_partner_id"
const val BUNDLE_PARTNER_SLUG = "bundle_partner_slug"
const val BUNDLE_PARTNER_ONLINE = "bundle_partner_online"
const val BUNDLE_WAYPOINT_ID = "bundle_waypoint_id"
const val BUNDLE_WAYPOINT = "bundle_waypoint"
const val BUNDLE_WAYPOINT_CATEGORY_DETAIL = "bundle_waypoint_category_detail"
const val BUNDLE_WAYPOINT_CURRENT_LOCATION = "bundle_waypoint_current_location"
const val BUNDLE_WAYPOINT_FILTER = "bundle_waypoint_filter"
const val BUNDLE_ORDER_ID = "bundle_order_id"
const val BUNDLE_SHARE_CAR = "bundle_share_car"
const val BUNDLE_CAN_SEND_TO_CAR = "bundle_can_send_to_car"
const val BUNDLE_MAP = "bundle_map"
const val BUNDLE_MAP_LIST = "bundle_map_list"
const val BUNDLE_NETWORK_ERROR = "bundle_network_error"
const val BUNDLE_COUNT = "bundle_count"
const val BUNDLE_BLE_NAV_DEVICE = "ble_nav_device"
const val BUNDLE_POPUP_TITLE = "bundle_popup_title"
const val BUNDLE_POPUP_HINT = "bundle_popup_hint"
const val BUNDLE_LANGUAGE = "bundle_language"
const val BUNDLE_POPUP_CONFIRM = "bundle_popup_confirm"
const val BUNDLE_SEARCH_QUERY = "bundle_search_query"
const val BUNDLE_HORIZONTAL = "bundle_horizontal"
const val BUNDLE_OPEN_VERIFY_IF_NEEDED = "bundle_open_verify_if_needed"
const val BUNDLE_OPEN_REGISTER_VERIFY_IF_NEEDED = "bundle_open_register_verify_if_needed"
const val BUNDLE_ROUTE_SHARE_TOKEN = "bundle_route_share_token"
const val BUNDLE_ROUTE_TRIGGER_EDIT = "bundle_route_trigger_edit"
const val BUNDLE_ROUTE_LATITUDE = "bundle_route_latitude"
const val BUNDLE_ROUTE_LONGITUDE = "bundle_route_longitude"
const val BUNDLE_IS_CAMPING = "bundle_is_camping"
const val BUNDLE_IS_OWN_ROUTE = "bundle_is_own_route"
const val BUNDLE_ROUTE_EDITABLE = "bundle_route_editable"
const val BUNDLE_ROUTE_HASHED_ROUTE_ID = "bundle_route_hashed_route_id"
/**
 * The value is bundle_settings_location, with no result suffix, so a search by value needs that
 * form.
 */
const val BUNDLE_SETTINGS_LOCATION_RESULT = "bundle_settings_location"
const val BUNDLE_MINE = "bundle_mine"
const val BUNDLE_EDIT_MODE = "bundle_edit_mode"
const val BUNDLE_SLUG = "bundle_slug"
const val BUNDLE_ROUTE_POLYLINE = "bundle_route_polyline"
const val BUNDLE_HAS_SEARCH = "bundle_has_search"
const val BUNDLE_IMAGE_SLIDER_LIST = "bundle_image_slider_list"
const val BUNDLE_ADD_CARD = "bundle_add_card"
const val BUNDLE_MODEL = "bundle_model"
const val SINGLE_WAYPOINT = "single_waypoint"
/**
 * FIREBASE_OBJECT_TYPE and FIREBASE_OBJECT_ID hold the same text as FIREBASE_DATA_OBJECT_TYPE and
 * FIREBASE_DATA_OBJECT_ID below, but each is a separate constant.
 */
const val FIREBASE_BODY = "body"
const val FIREBASE_OBJECT_TYPE = "object_type"
const val FIREBASE_OBJECT_ID = "object_id"
const val FIREBASE_COMMENTABLE_TYPE = "commentable_type"
const val FIREBASE_COMMENTABLE_ID = "commentable_id"
const val DO_NOT_TRACK = "do_not_track"
/**
 * The five content collection names match the Algolia values above and the path segments without
 * their leading slash.
 */
const val FIREBASE_COLLECTION_USER = "user"
const val FIREBASE_COLLECTION_PROFILE = "profile"
const val FIREBASE_COLLECTION_LIKES = "likes"
const val FIREBASE_COLLECTION_COMMENTS = "comments"
const val FIREBASE_COLLECTION_FAVORITES = "favorites"
const val FIREBASE_COLLECTION_MEMBERCARD = "membercard"
const val FIREBASE_COLLECTION_SEARCH = "search"
const val FIREBASE_COLLECTION_ROUTES = "routes"
const val FIREBASE_COLLECTION_CAMPINGS = "campings"
const val FIREBASE_COLLECTION_ARTICLES = "articles"
const val FIREBASE_COLLECTION_PITCHES = "pitches"
const val FIREBASE_COLLECTION_PARTNERS = "partners"
const val FIREBASE_DATA_NAME = "name"
const val FIREBASE_DATA_GEO_LAT = "geo_lat"
const val FIREBASE_DATA_GEO_LONG = "geo_long"
const val FIREBASE_DATA_OBJECT_TYPE = "object_type"
const val FIREBASE_DATA_OBJECT_ID = "object_id"
const val FIREBASE_DATA_FILTER_VALUE = "filter_value"
const val FIREBASE_DATA_QUERY = "query"
const val FIREBASE_DATA_CATEGORY_SLUG = "category_slug"
/**
 * The doubled backslashes are escapes, giving the runtime text
 * Freeontour\Events\RouteDistanceDurationCalculated.
 */
const val ROUTE_DISTANCE_DURATION_CALCULATED = "Freeontour\\Events\\RouteDistanceDurationCalculated"
const val ROUTE_EXTENDED_POLYLINE_CALCULATED = "Freeontour\\Events\\RouteExtendedPolylineCalculated"
/**
 * Some action values differ from their names: ACTION_COMMENT_COUNT_CHANGED holds
 * action_comment_added, and ACTION_PROFILE_EDIT_FINISH holds action_settings_edit_finish. Sender
 * and receiver therefore both need the constant, not a string guessed from its name.
 */
const val ACTION_REFRESH_ROUTES = "action_refresh_routes"
const val ACTION_ADD_ROUTE_MINE = "action_add_route_mine"
const val ACTION_NETWORK_ERROR = "action_network_error"
const val ACTION_DELETE_ROUTE_MINE = "action_delete_route_mine"
const val ACTION_COMMENT_COUNT_CHANGED = "action_comment_added"
const val ACTION_ADD_WAYPOINT = "action_add_waypoint"
const val ACTION_UPDATE_WAYPOINTS = "action_update_waypoints"
const val ACTION_FILTER_WAYPOINTS = "action_filter_waypoints"
const val ACTION_CATEGORY_CHANGED = "action_category_changed"
const val ACTION_TRIGGER_EDIT_MODE = "action_trigger_edit_mode"
const val ACTION_TRIGGER_NORMAL_MODE = "action_trigger_normal_mode"
const val ACTION_SHARE_ROUTE = "action_share_route"
const val ACTION_UPDATE_CAMPING = "action_update_camping"
const val ACTION_UPDATE_PITCH = "action_update_pitch"
const val ACTION_UPDATE_ARTICLE = "action_update_article"
const val ACTION_UPDATE_REVIEW = "action_update_review"
const val ACTION_CARD_CLICK = "action_card_click"
const val ACTION_CARD_SHOW = "action_card_show"
const val ACTION_VEHICLE_EDIT = "action_vehicle_edit"
const val ACTION_MEMBERCARD_CHANGED = "action_membercard_changed"
const val ACTION_VEHICLE_EDIT_FINISH = "action_vehicle_edit_finish"
const val ACTION_UPDATE_LANGUAGE = "action_update_language"
const val ACTION_PROFILE_EDIT_FINISH = "action_settings_edit_finish"
const val ACTION_SEARCH_PLACE = "action_search_place"
const val ACTION_SEARCH_ROUTE = "action_search_route"
const val ACTION_SEARCH_PARTNER = "action_search_partner"
const val ACTION_SEARCH_ARTICLES = "action_search_article"
const val ACTION_NEW_NOTIFICATION = "action_new_notification"
const val ACTION_UPDATE_ROUTE = "action_update_route"
/**
 * View ids run from 1 to 4, and VIEW_MAX_ITEMS is 5, one above the highest of them.
 */
const val VIEW_ARTICLE = 1
const val VIEW_CAMPING = 2
const val VIEW_PITCH = 3
const val VIEW_ROUTE = 4
const val VIEW_MAX_ITEMS = 5
const val FIREBASE_EVENT_SEND_TO_CAR_ROUTE_WAYPOINT = "send2car_route_waypoint"
const val FIREBASE_EVENT_SEND_TO_CAR_ROUTE_ALL = "send2car_route_all"
const val FIREBASE_EVENT_SEND_TO_CAR_PARTNER = "send2car_partner"
const val FIREBASE_EVENT_SEND_TO_CAR_PITCH = "send2car_pitch"
const val FIREBASE_EVENT_SEND_TO_CAR_CAMPING = "send2car_camping"
/**
 * These five event names repeat the content collection names but stay independent constants.
 */
const val FIREBASE_EVENT_ARTICLES = "articles"
const val FIREBASE_EVENT_CAMPINGS = "campings"
const val FIREBASE_EVENT_PARTNERS = "partners"
const val FIREBASE_EVENT_PITCHES = "pitches"
const val FIREBASE_EVENT_ROUTES = "routes"
const val FIREBASE_EVENT_VIEW_INDEX_ALL = "view_index_all"
const val FIREBASE_EVENT_VIEW_INDEX_OWN = "view_index_own"
const val FIREBASE_EVENT_REGISTER = "register"
const val FIREBASE_EVENT_DELETE = "delete"
const val FIREBASE_EVENT_ADD_WAYPOINT = "add_waypoint"
const val FIREBASE_EVENT_ARTICLES_SEARCH_SUGGESTION = "article_search_select_suggestion"
const val FIREBASE_EVENT_CANCEL_REQUEST = "cancel_request"
const val FIREBASE_EVENT_CHANGE_BRAND = "change_brand"
const val FIREBASE_EVENT_CHANGE_PROFILE_PICTURE = "change_profile_picture"
const val FIREBASE_EVENT_CHANGE_PROFILE_SETTINGS = "change_profile_settings"
const val FIREBASE_EVENT_CLICK_ACTIVITY = "click_activity"
const val FIREBASE_EVENT_CREATE = "create"
const val FIREBASE_EVENT_DELETE_WAYPOINT = "delete_waypoint"
const val FIREBASE_EVENT_EXPERIENCES_CATEGORY = "start_experiences_categories_select"
const val FIREBASE_EVENT_EXPERIENCES_SHOW_ALL = "start_experiences_show_all"
const val FIREBASE_EVENT_EXPERIENCES_VIEW = "start_experiences_view"
const val FIREBASE_EVENT_FILTER = "filter"
const val FIREBASE_EVENT_LINK = "link"
const val FIREBASE_EVENT_LOGIN = "login"
const val FIREBASE_EVENT_LOGOUT = "logout"
const val FIREBASE_EVENT_MAP_SWIPE_WAYPOINTS = "map_swipe_waypoints"
const val FIREBASE_EVENT_MAP_SWIPE_WAYPOINTS_UP = "map_swipe_waypoints_up"
const val FIREBASE_EVENT_MOVE_WAYPOINT = "move_waypoint"
const val FIREBASE_EVENT_OPEN_LINK_SCREEN = "open_link_screen"
const val FIREBASE_EVENT_OPEN_REQUEST_SCREEN = "open_request_screen"
const val FIREBASE_EVENT_ROUTE_CREATE = "start_routes_create"
const val FIREBASE_EVENT_ROUTE_MY_ROUTES = "start_routes_view_my_routes"
const val FIREBASE_EVENT_ROUTE_SHOW_ALL = "start_routes_show_all"
const val FIREBASE_EVENT_ROUTE_VIEW = "start_route_view"
const val FIREBASE_EVENT_SUBMIT_REQUEST = "submint_request"
const val FIREBASE_EVENT_TAP_BUY_NOW = "tap_buy_now"
const val FIREBASE_EVENT_TIPS_CATEGORY = "start_tips_categories_select"
const val FIREBASE_EVENT_TIPS_SHOW_ALL = "start_tips_show_all"
const val FIREBASE_EVENT_TIPS_VIEW = "start_tips_view"
const val FIREBASE_EVENT_VIEW = "view"
const val FIREBASE_EVENT_VIEW_ACTIVITIES = "view_activities"
const val FIREBASE_EVENT_VIEW_BONUS = "view_bonus"
const val FIREBASE_EVENT_VIEW_CATEGORY = "view_category"
const val FIREBASE_EVENT_VIEW_COMMENTS = "view_comments"
const val FIREBASE_EVENT_VIEW_EDIT = "view_edit"
const val FIREBASE_EVENT_VIEW_INDEX = "view_index"
const val FIREBASE_EVENT_VIEW_LOCATION_CONTACT = "view_location_contact"
const val FIREBASE_EVENT_VIEW_MAP = "view_map"
const val FIREBASE_EVENT_VIEW_OWN = "view_own"
const val FIREBASE_EVENT_VIEW_OWN_COMMENTS = "view_own_comments"
const val FIREBASE_EVENT_VIEW_OWN_MAP = "view_own_map"
const val FIREBASE_EVENT_VIEW_RATINGS = "view_rating"
