// Shortened name of Glide's target of a fixed size.
package imagetarget

typealias SizedImageTarget<T> = com.bumptech.glide.request.target.CustomTarget<T>
