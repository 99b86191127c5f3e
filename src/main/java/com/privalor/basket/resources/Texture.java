/*
 * Wraps an image from a Location as a GL 2D texture whose sides are rounded up to powers of two.
 * The constructor reads only the image bounds to size the texture. load decodes the image into a
 * bitmap of the padded size, uploads it, frees the bitmap and registers with HWResourceManager.
 * unload deletes the GL texture and removes it from both manager lists. The proportion getters
 * give the share of the texture the image fills.
 */
package com.privalor.basket.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

import java.io.InputStream;

public class Texture implements HWResource {
    public static int texture_filter = GLCommon.GL_NEAREST;//纹理缩小和放大的过滤器（默认最邻近法）
    
    protected int width;//纹理宽度
    protected int height;//纹理高度
    protected int imageWidth;//图片宽度
    protected int imageHeight;//图片高度
    protected int texture = 0;//纹理ID
    protected Location location;//资源文件位置
    /**
     * Decoded bitmap held only between decoding and upload in load; null otherwise.
     */
    Bitmap bmp;

    protected boolean isActived;//是否已激活
    
    //资源文件位置传入
    public Texture(Location l) {
        location = l;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the dimensions are decoded here, so no pixel memory is used until load.
        opts.inJustDecodeBounds = true;
        InputStream is = l.open();
        BitmapFactory.decodeStream(is, null, opts);
        try { is.close(); } catch(Exception x) { }
        
        // Example: a 100x60 image gives a 128x64 texture.
        initTextureSize(opts.outWidth, opts.outHeight);
    }
    
    public int getTextureWidth() {
        return width;
    }

    public int getTextureHeight() {
        return height;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
    
    public float getImageWidthProportion() {
        // Example: a 100-pixel image in a 128-pixel texture gives 0.78125.
        return (float)imageWidth/width;
    }
    
    public float getImageHeightProportion() {
        return (float)imageHeight/height;
    }

    public boolean isLoaded() {
        return texture != 0;
    }

    public void setUnloaded () {
        texture = 0;
    }
    
    public boolean isActived() {
        return isActived;
    }

    public void active() {
        if(isActived==false) {
            HWResourceManager.activeResource(this);
            isActived=true;
        }
    }

    public void onDeactive() {
        isActived=false;
    }
    
    //把拿出的输入流转化成一个bitmap把他的像素转移到在缓冲区的bitmap，主要可供渲染使用
    private static Bitmap getBitmap(InputStream in, int width, int height) {
        // Returns null on a null stream, a failed decode or an exception. The stream is closed
        // on the success path and when decoding fails.
        if (in == null) {
            return null;
        }
        //返回一个bitmap给定的，没有伸缩，从当前流解码
        try {

            // draw image to new bitmap
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The decoded image keeps its own size and is drawn at the top-left of the padded
            // bitmap, so the padding stays empty.
            Bitmap tBmp = BitmapFactory.decodeStream(in, new Rect(), opts);
            if (tBmp == null) {
                in.close();
                return null;
            }
            
            // create target bitmap
            Bitmap bmp = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);//创建一个可变的Bitmap对象确保生成符合长度和宽度的Bitmap对象
            if(bmp == null) {
                return null;
            }
            
            // draw to canvas
            Canvas canvas = new Canvas(bmp); //创建一个画布
            Paint paint = new Paint();  // pain for the canvas
            paint.setDither(true); //设置随机抖动
            canvas.drawBitmap(tBmp, 0f, 0f, paint); //绘制位图本身，使用指定坐标
            canvas.save();
            
            // recycle bitmap
            tBmp.recycle();
            in.close();
            System.gc();
            return bmp;
        } catch(Exception x) {
            x.printStackTrace();
            Log.d("Basket", "Texture.getBitmap() error, bad asset?");
        }
        return null;
    }

    public void bind() {
        // Loads on first bind, through the shared GL handle in GLHelper.
        if(texture==0)
            load(GLHelper.gl);
        GLHelper.gl.glBindTexture(GLCommon.GL_TEXTURE_2D, texture);
    }

    public void load(GLCommon gl) {
        // Does nothing when a texture already exists, so repeated calls cost nothing.
        if(texture == 0) {
            gl.glDeleteTexture(texture);
            texture = gl.glGenTexture();//创建一个新的纹理
            gl.glBindTexture(GLCommon.GL_TEXTURE_2D, texture);//绑定一张新建的纹理  
            gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MIN_FILTER, texture_filter);//缩小过滤器
            gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MAG_FILTER, texture_filter);//放大过滤器
            //GL_REPEAT再指定位置重复图片
            gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, 10242, 10497.0F);
            gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, 10243, 10497.0F);
            
            // A failed decode calls unload, which sets texture back to 0 and removes this from
            // both manager lists, so isLoaded stays false.
            if(bmp==null) {
                InputStream in = location.open();//流对象
                bmp = getBitmap(in, width, height);
                if(bmp == null)
                    unload(gl);
            }
            if(bmp!=null) {
                // Uploads to the texture bound above, then frees the bitmap; if the texture is
                // lost, load decodes the image again.
                GLUtils.texImage2D(GLCommon.GL_TEXTURE_2D, 0, bmp, 0);
                bmp.recycle();
                bmp=null;
                System.gc();
                HWResourceManager.registerResource(this);
            }
        }
    }
    
    public void unload(GLCommon gl) {
        // Clearing the flag lets active() queue this texture again.
        isActived=false;
        if(texture != 0) {
            gl.glDeleteTexture(texture);
            texture = 0;
        }
        HWResourceManager.unLoadActive(this);
        HWResourceManager.unLoadResource(this);
    }

    private void initTextureSize (int width, int height) {
        imageWidth = width;
        imageHeight = height;
        this.width = nextPowerOfTwo ( width );
        this.height = nextPowerOfTwo ( height );
    }
    
    public static boolean isPowerOfTwo(int n) {
        // Zero needs its own test because 0 & -1 is 0.
        return (n != 0) && (n & (n - 1)) == 0;
    }

    public static int nextPowerOfTwo(int i) {
        int n = i;
        // clear the lowest set bits until only the highest one remains
        while ((n & (n - 1)) != 0) {
            n &= n - 1;
        }
        // Example: 100 reduces to 64, which is below 100, so 128 is returned; 64 stays 64, and 0
        // returns 0.
        return n < i ? n << 1 : n;
    }
}
