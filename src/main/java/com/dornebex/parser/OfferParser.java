/*
 * Turns offer JSON, wrapped in a top-level response object, into tracking and offer-list models
 * placed in a string-keyed map. parseOffer reads a single tracking result into an
 * AffiliateTracker. parseOffers first scans the raw text with a regular expression to record offer
 * IDs in the order they are written. It then walks the nested data objects to build RankedItem
 * entries and passes both to sortOffers, which restores that written order and moves hot offers
 * first. Both public methods put status and httpStatus as soon as they are read; on a non-success
 * response they fill errorMsg from errorMessage or from the errors field.
 */
package com.dornebex.parser;

import android.content.Context;

import com.dornebex.models.AffiliateTracker;
import com.dornebex.models.RankedItem;
import com.dornebex.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is responsible for parsing the offer related response in json
 * to respective java model.
 * 
 */
public class OfferParser {
	private String jsonResponse;

	private Context context;

	private final String logTag = this.getClass().getSimpleName();

	/**
	 * Wrapper object that every response must have; getJSONObject throws when it is missing, and
	 * the parse then ends with an empty map.
	 */
	private final String responseKey = "response";

	/**
	 * statusKey and offerStatusKey are both "status": the first is read from the response wrapper,
	 * the second from each Offer object.
	 */
	private final String statusKey = "status";

	private final String httpStatusKey = "httpStatus";

	private final String countKey = "count";

	private final String pageCountKey = "pageCount";

	private final String pageKey = "page";

	/**
	 * Used at two depths: response.data holds the paging counts, and the offers themselves sit one
	 * level deeper in response.data.data.
	 */
	private final String dataKey = "data";

	private final String errorMessageKey = "errorMessage";

	private final String errorsKey = "errors";

	private final String publicMessageKey = "publicMessage";

	private final String offerKey = "Offer";

	private final String thumbnailKey = "Thumbnail";

	/**
	 * Lower-case key inside the Thumbnail object, distinct from thumbnailKey, which names the
	 * object itself.
	 */
	private final String thumbnailImageKey = "thumbnail";

	private final String idKey = "id";

	private final String descriptionKey = "description";

	private final String noteKey = "note";

	private final String nameKey = "name";

	private final String defaultPayoutKey = "default_payout";

	private final String offerUrlKey = "offer_url";

	private final String offerCategoryKey = "OfferCategory";

	private final String offerStatusKey = "status";

	private final String advertiserKey = "Advertiser";

	private final String companyKey = "company";

	private final String affiliateIdKey = "affiliate_id";

	private final String offerIdKey = "offer_id";

	private final String clickUrlKey = "click_url";

	public OfferParser(String jsonResponse, Context context) {
		this.jsonResponse = jsonResponse;

		this.context = context;
	}

	/**
	 * This will parse the tracking response of the selected offer
	 */
	public HashMap<String, Object> parseOffer(String selectedOfferId, String selectedOfferName) {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);
			if (null != rootObject) {
				JSONObject respObject = rootObject.getJSONObject(responseKey);

				if (null != respObject) {
					int status = (!respObject.isNull(statusKey) ? respObject.getInt(statusKey) : -1);

					int httpStatus = (!respObject.isNull(httpStatusKey) ? respObject.getInt(httpStatusKey) : -1);

					responseMap.put("status", status);

					responseMap.put("httpStatus", httpStatus);

					// Both codes must match; status 1 with httpStatus 404, or either field missing
					// and read as -1, goes to the error branch.
					if (status == 1 && httpStatus == 200) {
						JSONObject trackData = respObject.getJSONObject(dataKey);

						if (null != trackData) {
							String affiliateId = (!trackData.isNull(affiliateIdKey) ? trackData.getString(affiliateIdKey) : "");

							String clickUrl = (!trackData.isNull(clickUrlKey) ? trackData.getString(clickUrlKey) : "");

							int offerId = (!trackData.isNull(offerIdKey) ? trackData.getInt(offerIdKey) : -1);

							// offer_id falls back to -1 when absent, while the caller's selected
							// id and name are passed in as given rather than read from the
							// response.
							responseMap.put("offers", new AffiliateTracker(affiliateId, clickUrl, offerId, selectedOfferId, selectedOfferName, context));
						}
					} else {
						String errorMessage = (!respObject.isNull(errorMessageKey) ? respObject.getString(errorMessageKey) : "");

						// If custom error message is blank and its an error json object
						if (errorMessage.equals("") && respObject.get(errorsKey) != null && respObject.get(errorsKey) instanceof JSONObject) {
							JSONObject errorObj = (JSONObject) respObject.get(errorsKey);

							errorMessage = (!errorObj.isNull(publicMessageKey) ? errorObj.getString(publicMessageKey) : "");
						}
						// If custom error message is blank and its an error json array
						else if (errorMessage.equals("") && respObject.get(errorsKey) != null && respObject.get(errorsKey) instanceof JSONArray) {
							JSONArray errorArray = (JSONArray) respObject.get(errorsKey);

							// Only the first error entry is read; an empty errors array throws
							// here and likewise leaves errorMsg out of the map.
							JSONObject errorObj = errorArray.getJSONObject(0);

							errorMessage = (!errorObj.isNull(publicMessageKey) ? errorObj.getString(publicMessageKey) : "");
						}

						responseMap.put("errorMsg", errorMessage);
					}
				} else {
					responseMap.put("status", -1);

					responseMap.put("httpStatus", -1);
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "" + e.getMessage());
		}

		return responseMap;
	}

	/**
	 * This will parse the offers list response
	 */
	public HashMap<String, Object> parseOffers() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();

		try {
			// The pattern allows no whitespace between the quoted id, the colon, the brace and
			// "Offer", so pretty-printed JSON yields no ids, and sortOffers then only moves the
			// hot offers. Any digit-keyed object in the text that begins with an Offer member is
			// matched, wherever it sits.
			Pattern offerIdPattern = Pattern.compile("\"([0-9]+)\"\\:\\{\"" + offerKey + "\"");  //For Example "111":{"Offer" from the json response

			Matcher matcher = offerIdPattern.matcher(jsonResponse);  //jsonResponse contains the json string

			List<Integer> offerIDList = new ArrayList<Integer>();

			while (matcher.find()) {
				// Digits beyond the int range make parseInt throw NumberFormatException, which the
				// JSONException catch does not handle, so it reaches the caller.
				offerIDList.add(Integer.parseInt(matcher.group(1)));
			}

			JSONObject rootObject = new JSONObject(jsonResponse);
			if (null != rootObject) {
				JSONObject respObject = rootObject.getJSONObject(responseKey);

				if (null != respObject) {
					int status = (!respObject.isNull(statusKey) ? respObject.getInt(statusKey) : -1);

					int httpStatus = (!respObject.isNull(httpStatusKey) ? respObject.getInt(httpStatusKey) : -1);

					responseMap.put("status", status);

					responseMap.put("httpStatus", httpStatus);

					if (status == 1 && httpStatus == 200) {
						JSONObject dataObject = respObject.getJSONObject(dataKey);

						if (null != dataObject) {
							// A missing count leaves page and pageCount at -1; a present count
							// makes each of them default to 1 when its own field is absent.
							int totalCount = (!dataObject.isNull(countKey) ? dataObject.getInt(countKey) : -1);

							int pageCount = -1;

							int page = -1;

							if (totalCount != -1) {
								page = (!dataObject.isNull(pageKey) ? dataObject.getInt(pageKey) : 1);

								pageCount = (!dataObject.isNull(pageCountKey) ? dataObject.getInt(pageCountKey) : 1);
							}

							// Only a positive count produces offers, offerPageCount and pageNo;
							// with a count of 0 or none, the map holds just status and httpStatus.
							if (totalCount > 0) {
								JSONObject offerListObject = dataObject.getJSONObject(dataKey);

								if (null != offerListObject) {
									Iterator<String> offerKeys = offerListObject.keys();

									List<RankedItem> offerList = new ArrayList<RankedItem>();

									List<RankedItem> hotOffersList = new ArrayList<RankedItem>();

									String key;

									// Entries whose value is not an object are skipped. An entry
									// without an Offer object gives no item, so its categories,
									// thumbnail and advertiser are ignored.
									while (offerKeys.hasNext()) {
										key = offerKeys.next();

										if (!offerListObject.isNull(key) && offerListObject.get(key) instanceof JSONObject) {
											JSONObject objOffer = offerListObject.getJSONObject(key);

											JSONObject objOfferItem = null;

											if (null != objOffer && !objOffer.isNull(offerKey)) {
												objOfferItem = objOffer.getJSONObject(offerKey);
											}

											RankedItem offer = null;

											if (null != objOfferItem) {
												String id = (!objOfferItem.isNull(idKey) ? objOfferItem.getString(idKey) : "");

												String description = (!objOfferItem.isNull(descriptionKey) ? objOfferItem.getString(descriptionKey) : "");

												String note = (!objOfferItem.isNull(noteKey) ? objOfferItem.getString(noteKey) : "");

												String name = (!objOfferItem.isNull(nameKey) ? objOfferItem.getString(nameKey) : "");

												// Trims first, then strips a leading [TEST] tag
												// without trimming again: "  [TEST] Bonus" becomes "
												// Bonus", while "[TEST]Bonus" becomes "Bonus".
												if (name.compareTo("") != 0) {
													name = name.trim();

													if (name.startsWith("[TEST]")) {
														name = name.substring("[TEST]".length());
													}
												}

												String payout = (!objOfferItem.isNull(defaultPayoutKey) ? objOfferItem.getString(defaultPayoutKey) : "");

												String offerUrl = (!objOfferItem.isNull(offerUrlKey) ? objOfferItem.getString(offerUrlKey) : "");

												String offerStatus = (!objOfferItem.isNull(offerStatusKey) ? objOfferItem.getString(offerStatusKey) : "");

												// A missing id becomes "", and parseInt then throws
												// NumberFormatException, which escapes this method
												// because only JSONException is caught.
												offer = new RankedItem(name, description, note, payout, Integer.parseInt(id), offerUrl);

												offer.setStatus(offerStatus);
											}

											JSONObject offerCategories = null;

											if (null != objOffer && !objOffer.isNull(offerCategoryKey)) {
												offerCategories = objOffer.getJSONObject(offerCategoryKey);
											}

											if (null != offer && null != offerCategories) {
												Iterator<String> keys = offerCategories.keys();

												while (keys.hasNext()) {
													// Reuses the outer key variable; the outer loop
													// reads key only before this point and reassigns it
													// on its next pass, so the overwrite does not
													// disturb it.
													key = keys.next();

													if (!offerCategories.isNull(key) && offerCategories.get(key) instanceof JSONObject) {
														String category = (!offerCategories.getJSONObject(key).isNull(nameKey) ?
																			offerCategories.getJSONObject(key).getString(nameKey) : "");

														// contains already covers the exact match. A hot
														// category only sets the flag and is not added to
														// the category list; every other name is added,
														// including "" when the name is absent.
														if (category.compareTo("HotOffers") == 0 || category.contains("HotOffers")) {
															offer.setHotOffer(true);
														} else {
															offer.addCategory(category);
														}
													}
												}
											}

											JSONObject offerImage = null;

											if (null != objOffer && !objOffer.isNull(thumbnailKey)) {
												offerImage = objOffer.getJSONObject(thumbnailKey);
											}

											if (null != offer && null != offerImage) {
												String url = (!offerImage.isNull(thumbnailImageKey) ? offerImage.getString(thumbnailImageKey) : "");

												offer.setThumbnailUrl(url);
											}

											JSONObject advertiser = null;

											if (null != objOffer && !objOffer.isNull(advertiserKey)) {
												advertiser = objOffer.getJSONObject(advertiserKey);
											}

											if (null != offer && null != advertiser) {
												String companyName = (!advertiser.isNull(companyKey) ? advertiser.getString(companyKey) : "");

												offer.setCompanyName(companyName);
											}

											if (offer != null) {
												offerList.add(offer);

												// Hot offers are kept in both lists; sortOffers
												// later removes them from offerList and reinserts
												// them at the front.
												if (offer.isHotOffer()) {
													hotOffersList.add(offer);
												}
											}
										}
									}

									if (null != offerList && offerList.size() > 0) {
										// sortOffers reorders this same list in place and returns
										// it.
										offerList = sortOffers(offerList, offerIDList, hotOffersList);
									}

									responseMap.put("offers", offerList);

									responseMap.put("offerPageCount", pageCount);

									responseMap.put("pageNo", page);
								}
							}
						}
					} else {
						String errorMessage = (!respObject.isNull(errorMessageKey) ? respObject.getString(errorMessageKey) : "");

						// If custom error message is blank and its an error json object
						if (errorMessage.equals("") && respObject.get(errorsKey) != null && respObject.get(errorsKey) instanceof JSONObject) {
							JSONObject errorObj = (JSONObject) respObject.get(errorsKey);

							errorMessage = (!errorObj.isNull(publicMessageKey) ? errorObj.getString(publicMessageKey) : "");
						}
						// If custom error message is blank and its an error json array
						else if (errorMessage.equals("") && respObject.get(errorsKey) != null && respObject.get(errorsKey) instanceof JSONArray) {
							JSONArray errorArray = (JSONArray) respObject.get(errorsKey);

							JSONObject errorObj = errorArray.getJSONObject(0);

							errorMessage = (!errorObj.isNull(publicMessageKey) ? errorObj.getString(publicMessageKey) : "");
						}

						responseMap.put("errorMsg", errorMessage);
					}
				} else {
					responseMap.put("status", -1);

					responseMap.put("httpStatus", -1);
				}
			}
		} catch (JSONException e) {
			Logger.error(logTag, "" + e.getMessage());
		}

		return responseMap;
	}

	/**
	 * Orders the offers as their IDs appear in the raw response and moves the hot offers to the front.
	 */
	private List<RankedItem> sortOffers(List<RankedItem> offerList, List<Integer> sortedOfferIdSet, List<RankedItem> hotOffersList) {

		// Walks the ids in text order and swaps the matching offer into slot idIndex, so the final
		// order follows the text; set writes to index idIndex, which relies on the text ids lining
		// up with the offers the key loop built.
		for (int idIndex = 0; idIndex < sortedOfferIdSet.size(); idIndex++) {
			for (int offerIndex = 0; offerIndex < offerList.size(); offerIndex++) {
				// set returns the element it replaced, so the swap below exchanges positions idIndex
				// and offerIndex in one line. For example, ids [5,3,9] in the text and a list ordered
				// [3,9,5] become [5,9,3], then [5,3,9].
				if (sortedOfferIdSet.get(idIndex) == offerList.get(offerIndex).getId() && idIndex == offerIndex) {  //If the offer ID from the response matches and is already at the same position
																																						//then do nothing
				} else if (sortedOfferIdSet.get(idIndex) == offerList.get(offerIndex).getId() && idIndex != offerIndex) {  //If the offer ID from the response matches but is at another position
																																						//then swap the elements in offerList
					offerList.set(offerIndex, offerList.set(idIndex, offerList.get(offerIndex)));
				}
			}
		}

		// Hot offers go first in the order they were met during the key loop, not in text order:
		// with text order [5,3,9] and 9 hot, the result is [9,5,3].
		if (null != hotOffersList && !hotOffersList.isEmpty()) {
			offerList.removeAll(hotOffersList);

			offerList.addAll(0, hotOffersList);
		}

		return offerList;
	}
}
