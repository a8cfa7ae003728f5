// Shortened name of Glide's transition.
package imagetransition

typealias ImageTransition<R> = com.bumptech.glide.request.transition.Transition<R>
