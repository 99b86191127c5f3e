/*
 * Static caches that hand out one shared object per key: textures by resource id or asset name,
 * and atlases by asset name. A miss builds the object from its location, activates textures (not
 * atlases) and stores it, while a hit returns the stored object. The unload methods and onDestory
 * only drop map entries and do nothing to the objects themselves.
 */
package com.brirenix.pool;

import com.privalor.basket.resources.AssetsLocation;
import com.privalor.basket.resources.ResourceLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;

import java.util.HashMap;

public class PoolHelper {
    private static HashMap<Integer, Texture> textures_resource = new HashMap<Integer, Texture>();
    private static HashMap<String, Texture> textures_asset = new HashMap<String, Texture>();
    private static HashMap<String, TextureAtlas> _texture_atlas_manager = new HashMap<String, TextureAtlas>();
    public static Texture loadTexture(int resourceid) {
        Texture ret;
        if(textures_resource.containsKey(resourceid)) {
            ret = textures_resource.get(resourceid);
        } else {
            ret = new Texture(new ResourceLocation(resourceid));
            // active runs once, on first load; later lookups return the same object without
            // calling it again.
            ret.active();
            textures_resource.put(resourceid, ret);
        }

        return ret;

    }
    public static Texture loadTextureFromAsset(String asset_name) {
        Texture result;
        if(textures_asset.containsKey(asset_name)) {
            result = textures_asset.get(asset_name);
        } else {
            result = new Texture(new AssetsLocation(asset_name));
            result.active();
            textures_asset.put(asset_name, result);
        }

        return result;
    }

    public static void unLoadTexture(int resourceid) {
        if(textures_resource.containsKey(resourceid)) {
            // Only the cache entry is dropped, so a later loadTexture with the same id creates and
            // activates a new Texture.
            textures_resource.remove(resourceid);
        }
    }
    public static void unLoadTextureAsset(String asset_name) {
        if(textures_asset.containsKey(asset_name)) {
            textures_asset.remove(asset_name);
        }
    }
    public static TextureAtlas loadTextureAtlas(String name) {
        TextureAtlas result;
        if(_texture_atlas_manager.containsKey(name)) {
            result = _texture_atlas_manager.get(name);
        } else {
            result = new TextureAtlas(new AssetsLocation(name));
            _texture_atlas_manager.put(name, result);
        }

        return result;
    }
    public static void onDestory() {

        _texture_atlas_manager.clear();
        textures_resource.clear();
        textures_asset.clear();
    }
}
