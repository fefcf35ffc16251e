/*
 * Upload response with a result flag, a message and two image paths.
 */
package com.cinema.model;

public class UploadImageModel {

    public Boolean Result;
    
    public String Message;
    
    public String OriginalImagePath;
    
    public String MiddleImagePath;
}
