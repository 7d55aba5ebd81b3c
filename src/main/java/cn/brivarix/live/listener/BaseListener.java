package cn.brivarix.live.listener;

/**
 * The live module's common listener type, which AdminStateListener and SuccessListener extend.
 */
public interface BaseListener {
}
