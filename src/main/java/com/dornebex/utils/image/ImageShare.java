package com.dornebex.utils.image;

/**
 * The image file helpers under their other package name; all of them are in
 * utils.images.ImageShare.
 */
public class ImageShare extends com.dornebex.utils.images.ImageShare
{
}
