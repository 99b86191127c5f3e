/*
 * Keeps two static lists of hardware resources: the registry of resources whose GPU object exists,
 * which each one joins when its load succeeds, and the set marked active for the current scene.
 * Loading runs in steps. startLoadResource runs the loading screen's own load, resets the counters
 * and skips active resources already loaded. Each later loadResourceTick draws the loading screen,
 * loads one resource and advances, updating the fraction read by getLoadingFraction. After the GL
 * context is lost, onDeviceLost marks each registered resource unloaded so a new loading pass
 * loads it again.
 */
package com.privalor.basket.resources;

import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.FastList;

public class HWResourceManager {
    public static final int MAX_ACTIVE_RESOURCE_COUNT = 512;
    public static final int MAX_RESOURCE_COUNT = 1024;
    
    protected static FastList<HWResource> resources = new FastList<HWResource>(MAX_RESOURCE_COUNT);;
    protected static FastList<HWResource> activeResources = new FastList<HWResource>(MAX_ACTIVE_RESOURCE_COUNT);

    /**
     * Progress shared by startLoadResource and loadResourceTick: the index of the next active
     * resource not yet loaded (-1 when none is left), the count of loaded ones passed so far, and
     * their ratio to the active count.
     */
    private static float fraction = 0.0f;
    private static int loadingResource = -1;
    private static int resourceLoaded = 0;
    
    protected static void registerResource ( HWResource hw ) {
        resources.push(hw);
    }

    protected static void activeResource ( HWResource hw ) {
        activeResources.push(hw);
    }
    
    protected static void unLoadActive ( HWResource hw ) {
        // pre trails iter by one step and is -1 at the head, because release takes the predecessor
        // index with the entry; only the first match is removed.
        int pre = -1;
        for ( int iter = activeResources.first(); iter != -1; iter = activeResources.next(iter) ) {
            HWResource resource = activeResources.get(iter);
            if ( resource == hw ) {
                activeResources.release(pre, iter);
                break;
            }
            pre = iter;
        }
    }

    protected static void unLoadResource ( HWResource hw ) {
        // Same predecessor-tracking removal as unLoadActive, applied to the registry.
        int pre = -1;
        for ( int iter = resources.first(); iter != -1; iter = resources.next(iter) ) {
            HWResource resource = resources.get(iter);
            if ( resource == hw ) {
                resources.release(pre, iter);
                break;
            }
            pre = iter;
        }
    }

    public static void onDeviceLost () {
        for ( int iter = resources.first(); iter != -1; iter = resources.next(iter) ) {
            resources.get(iter).setUnloaded();
        }
        // Emptied after the pass; each resource pushes itself again when its next load succeeds.
        resources.clear();
    }

    public static float getLoadingFraction () {
        return fraction;
    }
    
    public static boolean startLoadResource ( GLCommon gl, Loading loading ) {
        // start loading
        if ( loading != null ) {
            if ( gl.glVersion() >= 131072 ) {
                loading.load ( (GL20) gl );
            }
            else {
                loading.load( (GL10) gl );
            }

        }
        
        loadingResource = -1;            
        
        // reset fraction counter
        resourceLoaded = 0;
        fraction = 0.0f;

        // Skips the leading run of resources already loaded; if all are loaded, loadingResource
        // ends at -1 and false tells the caller no tick is needed.
        loadingResource = activeResources.first();
        while ( loadingResource >= 0 && activeResources.get(loadingResource) != null && activeResources.get(loadingResource).isLoaded() ) {
            resourceLoaded++;
            loadingResource = activeResources.next(loadingResource);
        }
        
        return loadingResource >= 0;
    }

    public static boolean loadResourceTick ( GLCommon gl, Loading loading ) {
        // After the tick that passes the last resource, loadingResource is -1 and the next call
        // returns false.
        if ( loadingResource < 0 ) return false;
        // render loading screen
        if ( loading != null ) {
            if ( gl.glVersion() >= 131072 ) {
                loading.render ( (GL20) gl );
            }
            else {
                loading.render( (GL10) gl );
            }
        }
        
        
        HWResource res = activeResources.get(loadingResource);
        if ( res != null ) {
            // At most one resource is loaded per tick, so the loading screen is drawn between
            // loads.
            if ( res.isLoaded() == false ) {
                activeResources.get(loadingResource).load(gl);
            }
        }
        
        // Advances past the resource just loaded and any loaded ones after it; an entry still
        // unloaded stops the advance.
        while ( loadingResource >= 0 && activeResources.get(loadingResource) != null && activeResources.get(loadingResource).isLoaded() ) {
            resourceLoaded++;
            loadingResource = activeResources.next(loadingResource);
        }
        // Example: with 10 active resources and 3 passed, the fraction is 0.3.
        fraction = (float) resourceLoaded / activeResources.getCount();
        
        // continue loading
        return true;
    }
        
        
    public static void clearActive () {
        for ( int iter = activeResources.first(); iter != -1; iter = activeResources.next(iter) ) {
            // Each resource is told it was deactivated, so its active() can queue it again later.
            activeResources.get(iter).onDeactive();
        }
        activeResources.clear();
    }
}
