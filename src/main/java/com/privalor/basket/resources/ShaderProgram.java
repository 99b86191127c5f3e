/*
 * Builds a GL program from vertex and fragment shader sources read from two Locations and tracks
 * it as a hardware resource. load compiles and links only when no program exists and the context
 * version passes the same check the manager uses. It then binds each named attribute to its array
 * index and caches the resolved locations. unload deletes the program, active queues it once on
 * the manager's active list, and onDeactive lets it be queued again.
 */
package com.privalor.basket.resources;

import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;

public class ShaderProgram implements HWResource {
    protected int shaderId = 0;
    protected Location vShaderSrc;
    protected Location fShaderSrc;
    protected String[] attributes;
    /**
     * Attribute locations read after linking, in the same order as attributes.
     */
    protected int[] attributesIndex;
    
    boolean isActived;
    
    public ShaderProgram(Location vShaderSrc,Location fShaderSrc,String[] attributes) {
        this.vShaderSrc=vShaderSrc;
        this.fShaderSrc=fShaderSrc;
        this.attributes=attributes;
        attributesIndex=new int[attributes.length];
    }
    
    public boolean isLoaded () {
        return shaderId != 0;
    }
    
    public void setUnloaded () {
        shaderId=0;
    }
    
    public void load(GLCommon gl) {
        if(shaderId==0 && gl.glVersion()>=131072) {
            GL20 gl20=(GL20)gl;
            // 35633 = vertex shader, 35632 = fragment shader
            int vs=gl20.bglCompileShader(35633, vShaderSrc.content());
            int fs=gl20.bglCompileShader(35632, fShaderSrc.content());
            shaderId = gl20.bglLinkProgram(vs, fs);
            // The shader objects can be deleted once linked, since the linked program does not
            // depend on them.
            gl20.glDeleteShader(vs);
            gl20.glDeleteShader(fs);

            int k=0;
            while(k<attributes.length) {
                gl20.glBindAttribLocation(shaderId, k, attributes[k]);
                k++;
            }

            k=0;
            // getAttribLocation(int) serves these cached values without a GL query per call.
            while(k<attributes.length) {
                attributesIndex[k]=gl20.glGetAttribLocation(shaderId, attributes[k]);
                k++;
            }
            HWResourceManager.registerResource(this);
        }
    }
    
    public void unload(GLCommon gl) {
        if (shaderId != 0 && gl.glVersion() >= 131072) {
            GL20 gl20=(GL20)gl;
            gl20.glDeleteProgram(shaderId);
            shaderId = 0;
            HWResourceManager.unLoadResource(this);
        }
    }

    
    public void use(GL20 gl) { 
        if ( isLoaded() == false ) {
            // Calling use before load, or after the device was lost, fails at once.
            throw new RuntimeException("must load before use!");
        }
        gl.glUseProgram(shaderId);
    }
    
    public boolean isActived () { return isActived; }
    
    public void active () {
        if ( isActived == false ) {
            HWResourceManager.activeResource(this);
            isActived = true;
        }
    }
    
    public void onDeactive () {
        isActived = false;
    }
    
    public int getAttribLocation ( String attrib ) {
        return GLHelper.gl20.glGetAttribLocation(shaderId, attrib);
    }

    public int getAttribLocation ( int index ) {
        return attributesIndex[index];
    }
}
