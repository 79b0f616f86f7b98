/*
 * Declares the client's remote operations, one method per server call. Each takes an Android
 * Context and a map of request parameters and returns a parsed ExtJsonForm. Methods with extra
 * Object arguments take identifiers that InterfaceServiceImpl places into the request path rather
 * than the parameter map. Every method declares throws Exception, so failures from sending or
 * parsing reach the caller, which must handle them.
 */
package com.evnotix.selene.service;

import android.content.Context;

import com.evnotix.selene.model.ExtJsonForm;

import java.util.Map;

public interface InterfaceService{

	/**
	 * 获取列表
	 */
	public ExtJsonForm getProductList(Context context,Map<String, Object> param) throws Exception;

    /**
     * 收藏列表
     */
    public ExtJsonForm getCollectList(Context context,Map<String, Object> param) throws Exception;
	
	/**
	 * 电话统计上报
	 */
	public ExtJsonForm telPost(Context context,Map<String, Object> param) throws Exception;
	
	/**
	 * 获取指定区域发布列表
	 */
	public ExtJsonForm mapProductList(Context context,Map<String, Object> param) throws Exception;

	/**
	 * 获取热门列表
	 */
	public ExtJsonForm getHotList(Context context,Map<String, Object> param) throws Exception;

	/**
	 * 获得验证码
	 */
	public ExtJsonForm getVerificode(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 获得所有分类
	 */
	public ExtJsonForm getCategory(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 用户登陆
	 */
	public ExtJsonForm login(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 第三方登陆
	 */
	public ExtJsonForm loginOther(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 获取省
	 */
	public ExtJsonForm getArea(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 通过城市名获取城市
	 */
	public ExtJsonForm getCitysByName(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 通过省id获得城市
	 * @param provinceId 省id
	 */
	public ExtJsonForm getCitysById(Context context, Map<String, Object> param,Object provinceId) throws Exception;
	/**
	 * 通过城市id获取城市名
	 * @param cityId 城市编号
	 */
	public ExtJsonForm getCityName(Context context, Map<String, Object> param,Object cityId) throws Exception;
	/**
	 * 发表评论
	 * @param tradeId 交易编号
	 */
	public ExtJsonForm addComment(Context context, Map<String, Object> param, Object tradeId) throws Exception;
    /**
	 * 获取首页数据
	 */
	public ExtJsonForm getIndexData(Context context, Map<String, Object> param) throws Exception;

	/**
	 * 获取专题商品列表
	 * @param topicId        专题编号
	 */
	public ExtJsonForm getTopicProductList(Context context, Map<String, Object> param,Object topicId) throws Exception;

	/**
	 * 获取商品信息
	 * @param productId    商品编号
	 */
	public ExtJsonForm getProductDetail(Context context, Map<String, Object> param,Object productId) throws Exception;


	/**
	 * 预支付
	 */
	public ExtJsonForm prepay(Context context, Map<String, Object> param) throws Exception;
	/**
	 * 预订单
	 */
	public ExtJsonForm prepayOrder(Context context, Map<String, Object> param) throws Exception;



	/**
	 * 退出登陆
	 */
	public ExtJsonForm  logout(Context context,Map<String, Object> param) throws Exception;
	/**
	 * 清空未读消息
	 */
	public ExtJsonForm clearUnread(Context context,Map<String, Object> param,Object deviceToken) throws Exception;







    /**
     * In InterfaceServiceImpl this sends PUT to the product's collect path. deleteCollect sends
     * DELETE to the same path, so only the HTTP verb tells the two operations apart.
     */
    public ExtJsonForm addCollect(Context context, Map<String, Object> params, Object productId)throws Exception;

    /**
     * Sends GET to the bare product path with params as the only input. releaseProduct POSTs to
     * this same path.
     */
    public ExtJsonForm searchProductList(Context context, Map<String, Object> params)throws Exception;

    public ExtJsonForm releaseProduct(Context context, Map<String, Object> params)throws Exception;

    /**
     * Reads the current user with GET on user/self. updateUserInfo sends PUT to the same path.
     */
    public ExtJsonForm getUserInfo(Context context, Map<String, Object> params)throws Exception;

    /**
     * Both ids are required. Each fills its own placeholder in the praise path, and cancelPraise
     * sends DELETE to that same path.
     */
    public ExtJsonForm addPraise(Context context, Map<String, Object> params, Object productId, Object postid)throws Exception;

    public ExtJsonForm cancelPraise(Context context, Map<String, Object> params, Object productId, Object postid)throws Exception;

    /**
     * tradeId is placed in the path ahead of the cancel segment, and the request is a PUT.
     */
    public ExtJsonForm cancelTrade(Context context, Map<String, Object> params, Object tradeId)throws Exception;

    /**
     * Takes no id argument because the confirm path has no placeholder. Any trade identifier must
     * therefore travel inside params.
     */
    public ExtJsonForm confirmTrade(Context context, Map<String, Object> params)throws Exception;

    public ExtJsonForm deleteCollect(Context context, Map<String, Object> params, Object productId)throws Exception;

    /**
     * Sends DELETE to the same product path that getProductDetail reads and updateProduct writes
     * with PUT.
     */
    public ExtJsonForm deleteProduct(Context context, Map<String, Object> params, Object productId)throws Exception;

    public ExtJsonForm deleteSharePost(Context context, Map<String, Object> params, Object productId, Object postId)throws Exception;

    /**
     * Sends DELETE to trade/{tradeId}. deleteTradeBuyer targets the separate path
     * trade/{tradeId}/delete.
     */
    public ExtJsonForm deleteTrade(Context context, Map<String, Object> params, Object tradeId)throws Exception;

    public ExtJsonForm deleteTradeBuyer(Context context, Map<String, Object> params, Object tradeId)throws Exception;

    /**
     * POSTs to the product's sharepost path. getDynamicList sends GET to that same path.
     */
    public ExtJsonForm addDynamic(Context context, Map<String, Object> params, Object productId)throws Exception;

    /**
     * Reads one share post with GET. deleteSharePost removes the same path with DELETE.
     */
    public ExtJsonForm getDynamicDetail(Context context, Map<String, Object> params, Object productId, Object postId)throws Exception;

    public ExtJsonForm getDynamicList(Context context, Map<String, Object> params, Object productId)throws Exception;

    public ExtJsonForm getTradeList(Context context, Map<String, Object> params)throws Exception;

    /**
     * userId is placed in the path ahead of the basic segment.
     */
    public ExtJsonForm getUserInfoById(Context context, Map<String, Object> params, Object userId)throws Exception;

    public ExtJsonForm updateProduct(Context context, Map<String, Object> params, Object productId)throws Exception;

    public ExtJsonForm updateUserInfo(Context context, Map<String, Object> params)throws Exception;
}
