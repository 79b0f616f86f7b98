/*
 * Carries out each remote call in the same steps. It builds a URL from the host and a path, then
 * replaces any {name} placeholders with the identifier arguments. It sends the parameter map with
 * that operation's HTTP verb through HttpUtil and passes the response text to ParseJson.parseJson
 * to get the ExtJsonForm returned. The base URLs are static constants computed once when the class
 * loads, and the methods keep no other state between calls. No exception is caught, so failures
 * from HttpUtil or ParseJson propagate to the caller.
 */
package com.evnotix.selene.service.impl;

import android.content.Context;

import com.evnotix.selene.json.ParseJson;
import com.evnotix.selene.model.ExtJsonForm;
import com.evnotix.selene.service.InterfaceService;
import com.evnotix.selene.utils.HttpUtil;

import java.util.Map;

public class InterfaceServiceImpl implements InterfaceService{
	/**
	 * The host comes from the system property selene.host, with the built-in default as fallback.
	 * It is read once during class initialization, so setting the property after this class loads
	 * changes none of the URLs below.
	 */
	private static final String URL_HOST=System.getProperty("selene.host", "https://app.shop.example");
	/**
	 * Each base path is the host plus one segment: a host H gives H/product here. Method-specific
	 * suffixes are appended inside the methods.
	 */
	private static final String URL_PRODUCT=URL_HOST+"/product";
	private static final String URL_STAT=URL_HOST+"/stat";
	private static final String URL_LOGIN=URL_HOST+"/login";
	private static final String URL_LOGOUT=URL_HOST+"/logout";
	private static final String URL_AREA=URL_HOST+"/area";
	private static final String URL_TRADE=URL_HOST+"/trade";
	private static final String URL_INDEX=URL_HOST+"/index";
	private static final String URL_TOPIC=URL_HOST+"/topic";
	private static final String URL_PREPAY=URL_HOST+"/prepay";
	private static final String URL_CATEGORY=URL_HOST+"/category";
	private static final String URL_DEVICE=URL_HOST+"/device";
	private static final String URL_USER=URL_HOST+"/user";
	/**
	 * 获取列表
	 */
	public ExtJsonForm getProductList(Context context,Map<String, Object> param) throws Exception{
		// Unlike every other GET call in this class, this one goes through
		// HttpUtil.doGetURLEncoder rather than doGet.
		String url=URL_PRODUCT+"/mine";
		String result=HttpUtil.doGetURLEncoder(url,param);
		return ParseJson.parseJson(result);
	}
    /**
     * 获取收藏列表
     */
	public ExtJsonForm getCollectList(Context context,Map<String, Object> param) throws Exception{
        String url=URL_PRODUCT+"/collection";
        String result=HttpUtil.doGet(url,param);
        return ParseJson.parseJson(result);
    }



	public ExtJsonForm telPost(Context context, Map<String, Object> param) throws Exception{
		String url=URL_STAT+"/tel";
		// Uses POST, so params reach the server through doPost rather than as a query.
		String result=HttpUtil.doPost(url,param);		
		return ParseJson.parseJson(result);
	}
	public ExtJsonForm mapProductList(Context context, Map<String, Object> param) throws Exception {
		String url=URL_PRODUCT+"/map";
		String result=HttpUtil.doGet(url,param);
		return ParseJson.parseJson(result);
	}
	public ExtJsonForm getHotList(Context context, Map<String, Object> param) throws Exception {
		String url=URL_PRODUCT+"/hot";
		String result=HttpUtil.doGet(url,param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getVerificode(Context context, Map<String, Object> param)
			throws Exception {
		String url=URL_LOGIN+"/code";
		String result=HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}
	@Override
	public ExtJsonForm getArea(Context context, Map<String, Object> param) throws Exception {
		// Uses the area base path unchanged. getCitysByName appends /city, and the name it looks
		// up must arrive in params because that method takes no extra argument.
		String url=URL_AREA;
		String result=HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}
	@Override
	public ExtJsonForm getCitysByName(Context context, Map<String, Object> param) throws Exception {
		String url=URL_AREA+"/city";
		String result=HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}
	@Override
	public ExtJsonForm getCitysById(Context context, Map<String, Object> param,
									Object provinceId) throws Exception {
		// The concatenated placeholder equals {provinceId}, so the replace below finds it. For
		// example, provinceId 12 yields host + /area/province/12/city.
		String url=URL_AREA+"/"+"province"+"/"+"{"+"provinceId"+"}"+"/city";
		// toString() runs before any request, so a null provinceId throws NullPointerException and
		// nothing is sent.
		url=url.replace("{"+"provinceId"+"}", provinceId.toString());
		String result=HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}
	@Override
	public ExtJsonForm getCityName(Context context, Map<String, Object> param,
								   Object cityId) throws Exception {
		// For example, cityId 5 yields host + /area/city/5/name. A null cityId throws before any
		// request.
		String url=URL_AREA+"/"+"city"+"/"+"{"+"cityId"+"}"+"/name";
		url=url.replace("{"+"cityId"+"}", cityId.toString());
		String result=HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}
	@Override
	public ExtJsonForm addComment(Context context, Map<String, Object> param,
								  Object tradeId) throws Exception {
		// The comment is posted under a trade's sharepost path, whereas addDynamic posts under a
		// product's sharepost path.
		String url=URL_TRADE+"/"+"{"+"tradeId"+"}"+"/sharepost";
		url=url.replace("{"+"tradeId"+"}", tradeId.toString());
		String result=HttpUtil.doPost(url, param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getIndexData(Context context, Map<String, Object> param) throws Exception {

		String url= URL_INDEX;
		String result=HttpUtil.doGet(url,param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getTopicProductList(Context context, Map<String, Object> param, Object topicId) throws Exception {
		// For example, topicId 3 yields host + /topic/3/product.
		String url=URL_TOPIC+"/{topicId}/product";
		url=url.replace("{topicId}", topicId.toString());
		String result=HttpUtil.doGet(url,param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getProductDetail(Context context, Map<String, Object> param, Object productId) throws Exception {
		// updateProduct (PUT) and deleteProduct (DELETE) use this same path, so only the verb
		// selects the operation.
		String url=URL_PRODUCT+"/{productId}";
		url=url.replace("{productId}", productId.toString());
		String result=HttpUtil.doGet(url,param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm prepay(Context context, Map<String, Object> param) throws Exception {
		// prepay and prepayOrder share this one path. prepay sends POST and prepayOrder sends PUT,
		// so the verb alone decides which server operation runs.
		String url=URL_PREPAY;
		String result=HttpUtil.doPost(url, param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm prepayOrder(Context context, Map<String, Object> param) throws Exception {
		String url=URL_PREPAY;
		String result=HttpUtil.doPut(url, param);
		return ParseJson.parseJson(result);
	}

	public ExtJsonForm login(Context context, Map<String, Object> param) throws Exception{
		// Sends POST with params to the bare login path. loginOther uses login/third, and
		// getVerificode sends GET to login/code.
		String url=URL_LOGIN;
		String result = HttpUtil.doPost(url, param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm loginOther(Context context, Map<String, Object> param) throws Exception {
		String url=URL_LOGIN+"/third";
		String result = HttpUtil.doPost(url, param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm getCategory(Context context, Map<String, Object> param) throws Exception{
		String url=URL_CATEGORY;
		String result = HttpUtil.doGet(url, param);
		return ParseJson.parseJson(result);
	}


	@Override
	public ExtJsonForm logout(Context context, Map<String, Object> param) throws Exception {
		String url= URL_LOGOUT;
		// Logout is a POST with params and no path placeholder.
		String result=HttpUtil.doPost(url,param);
		return ParseJson.parseJson(result);
	}

	@Override
	public ExtJsonForm clearUnread(Context context, Map<String, Object> param, Object deviceToken) throws Exception {
		// The device token's toString() becomes a path segment. A null token throws before any
		// request is made.
		String url= URL_DEVICE+"/{deviceToken}/clearunread";
		url=url.replace("{deviceToken}", deviceToken.toString());
		String result=HttpUtil.doPut(url,param);
		return ParseJson.parseJson(result);
	}
    @Override
    public ExtJsonForm addCollect(Context context, Map<String, Object> params, Object productId) throws Exception {
        // Same path as deleteCollect. PUT here adds the collection and DELETE there removes it.
        String url=URL_PRODUCT+"/{productId}/collect";
        url=url.replace("{productId}", productId.toString());
        String result=HttpUtil.doPut(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm searchProductList(Context context, Map<String, Object> params) throws Exception {
        // Shares the bare product path with releaseProduct; GET here searches, while POST there
        // creates.
        String url=URL_PRODUCT;
        String result=HttpUtil.doGet(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm releaseProduct(Context context, Map<String, Object> params) throws Exception {
        String url=URL_PRODUCT;
        String result=HttpUtil.doPost(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm getUserInfo(Context context, Map<String, Object> params) throws Exception {
        // Same user/self path that updateUserInfo writes with PUT.
        String url=URL_USER+"/self";
        String result=HttpUtil.doGet(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm addPraise(Context context, Map<String, Object> params, Object productId, Object postid) throws Exception {
        // The two distinct placeholders are replaced one after the other. For example, productId 7
        // and postid 42 yield host + /product/7/sharepost/42/praise.
        String url=URL_PRODUCT+"/{productId}/sharepost/{postId}/praise";
        url=url.replace("{productId}" ,productId.toString());
        url=url.replace("{postId}",postid.toString());
        String result=HttpUtil.doPut(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm cancelPraise(Context context, Map<String, Object> params, Object productId, Object postid) throws Exception {
        String url=URL_PRODUCT+"/{productId}/sharepost/{postId}/praise";
        url=url.replace("{productId}" ,productId.toString());
        url=url.replace("{postId}",postid.toString());
        // Same path as addPraise, but sent as DELETE.
        String result=HttpUtil.doDelete(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm cancelTrade(Context context, Map<String, Object> params, Object tradeId) throws Exception {
        String url=URL_TRADE+"/{tradeId}/cancel";
        url=url.replace("{tradeId}",tradeId.toString());
        String result=HttpUtil.doPut(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm confirmTrade(Context context, Map<String, Object> params) throws Exception {
        // The path has no id placeholder, so the trade to confirm is identified only through
        // params.
        String url=URL_TRADE+"/confirm";
        String result=HttpUtil.doPut(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm deleteCollect(Context context, Map<String, Object> params, Object productId) throws Exception {
        String url=URL_PRODUCT+"/{productId}/collect";
        url=url.replace("{productId}", productId.toString());
        String result=HttpUtil.doDelete(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm deleteProduct(Context context, Map<String, Object> params, Object productId) throws Exception {
        String url=URL_PRODUCT+"/{productId}";
        url = url.replace("{productId}", productId.toString());
        String result=HttpUtil.doDelete(url,params);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm deleteSharePost(Context context, Map<String, Object> param, Object productId, Object postId) throws Exception {
        // The productId placeholder is built by concatenation and postId is written literally.
        // Both resolve to the {name} form the replace calls search for.
        String url=URL_PRODUCT+"/"+"{"+"productId"+"}"+"/sharepost/{postId}";
        url=url.replace("{"+"productId"+"}", productId.toString());
        url=url.replace("{"+"postId"+"}", postId.toString());
        String result=HttpUtil.doDelete(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm deleteTrade(Context context, Map<String, Object> param, Object tradeId) throws Exception {
        // DELETE on the bare trade path. deleteTradeBuyer instead targets the trade's /delete
        // sub-path.
        String url=URL_TRADE+"/"+"{"+"tradeId"+"}";
        url=url.replace("{"+"tradeId"+"}", tradeId.toString());
        String result=HttpUtil.doDelete(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm deleteTradeBuyer(Context context, Map<String, Object> param, Object tradeId) throws Exception {
        String url=URL_TRADE+"/{tradeId}/delete";
        url=url.replace("{tradeId}",tradeId.toString());
        String result=HttpUtil.doDelete(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm addDynamic(Context context, Map<String, Object> param, Object productId) throws Exception {
        // Same sharepost path that getDynamicList reads. POST here creates a post under the
        // product.
        String url=URL_PRODUCT+"/"+"{"+"productId"+"}"+"/sharepost";
        url=url.replace("{"+"productId"+"}", productId.toString());
        String result=HttpUtil.doPost(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm getDynamicDetail(Context context, Map<String, Object> param, Object productId, Object postId) throws Exception {
        // Same path that deleteSharePost sends DELETE to; this call reads it with GET.
        String url=URL_PRODUCT+"/"+"{"+"productId"+"}"+"/sharepost/{postId}";
        url=url.replace("{"+"productId"+"}", productId.toString());
        url=url.replace("{postId}", postId.toString());
        String result=HttpUtil.doGet(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm getDynamicList(Context context, Map<String, Object> param, Object productId) throws Exception {
        String url=URL_PRODUCT+"/"+"{"+"productId"+"}"+"/sharepost";
        url=url.replace("{"+"productId"+"}", productId.toString());
        String result=HttpUtil.doGet(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm getTradeList(Context context, Map<String, Object> param) throws Exception {
        // GET on the bare trade path, so every filter or paging value must come from params.
        String url=URL_TRADE;
        String result=HttpUtil.doGet(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm getUserInfoById(Context context, Map<String, Object> param, Object userId) throws Exception {
        // For example, userId 9 yields host + /user/9/basic.
        String url=URL_USER+"/{userId}/basic";
        url=url.replace("{userId}",userId.toString());
        String result=HttpUtil.doGet(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm updateProduct(Context context, Map<String, Object> param, Object productId) throws Exception {
        // PUT replaces the product at the path that getProductDetail reads.
        String url=URL_PRODUCT+"/{productId}";
        url=url.replace("{productId}", productId.toString());
        String result=HttpUtil.doPut(url,param);
        return ParseJson.parseJson(result);
    }

    @Override
    public ExtJsonForm updateUserInfo(Context context, Map<String, Object> param) throws Exception {
        // PUT on user/self, the same path that getUserInfo reads with GET.
        String url=URL_USER+"/self";
        String result=HttpUtil.doPut(url, param);
        return ParseJson.parseJson(result);
    }
}
