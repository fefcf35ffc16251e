package com.app.results;

/**
 * @类名 PosterGetResult
 */
public class PosterGetResult extends AppResultBase {
    /**
     * 海报Id
     */
    public String Id;
    /**
     * 海报图片地址
     */
    public String ImagePath;
    /**
     * 跳转连接
     */
    public String Url;
}
