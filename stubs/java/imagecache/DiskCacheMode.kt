// Shortened name of Glide's disk cache strategies.
package imagecache

import com.bumptech.glide.load.engine.DiskCacheStrategy

object DiskCacheMode {
    /** Glide's own choice per source: remote data cached as fetched, local data as decoded. */
    val PREFERRED: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
}
