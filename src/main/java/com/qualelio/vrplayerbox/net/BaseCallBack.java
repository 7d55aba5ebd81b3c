package com.qualelio.vrplayerbox.net;

public abstract class BaseCallBack {


    public void success(){

    }

    public void progress(long progress, long sum, Object object){

    }

    /**
     *
     * @param objects 返回值不定-object 只是兼容
     */
    public void success(Object... objects){

    }

    /**
     *
     * @param object 返回值不定-object 只是兼容
     */
    public void failed(Object object){

    }

    /**
     *
     * @param code  类型就行 --默认
     * @param object  返回值不定-object 只是兼容
     */
    public abstract void failed(int code, Object object);


    /**
     *
     * @param object  返回值不定-object 只是兼容
     */
    public abstract void success(Object object);

}
