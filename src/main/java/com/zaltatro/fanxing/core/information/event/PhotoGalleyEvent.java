package com.zaltatro.fanxing.core.information.event;

/**
 * Between the album and the photo pages, on the EventBus: "update" (a photo or its comments
 * changed, reload), "change" (param: the reloaded PhotoListInfoEntity), "save" (param: the
 * PhotoInfoEntity to save to the gallery).
 */
public class PhotoGalleyEvent {
    public String method;
    public Object param;

    public PhotoGalleyEvent(String method) {
        this.method = method;
    }

    public PhotoGalleyEvent(String method, Object param) {
        this.method = method;
        this.param = param;
    }
}
