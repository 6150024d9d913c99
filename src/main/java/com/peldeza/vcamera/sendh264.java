/*
 * Streams length-prefixed byte frames to a TCP server over a SocketChannel. connect2Server opens
 * the channel, connects, switches it to non-blocking and sends a userinfo JSON message. Frames are
 * then either queued with AddByteList and drained by the thread from createsendthread, or written
 * directly by the sendH264Data and sendAudioData overloads. Each framed sender reuses the one
 * mbtSendBuffer, writing a zero int, a little-endian length, then the payload. closeSocket stops
 * the send thread through mbExit and closes the channel, and send failures post messages 0 and 1
 * to MainApplication.mMainHandler.
 */
package com.peldeza.vcamera;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public  class sendh264{
    private final String TAG = "sendh264";
    private SocketChannel msClient = null;
    private boolean     mbConnected = false;
    /**
     * A frame's header plus payload must fit in 2*1024*1024 = 2097152 bytes, or put throws
     * BufferOverflowException.
     */
    private ByteBuffer  mbtSendBuffer = ByteBuffer.allocate(2*1024*1024) ;
    /**
     * Lock guarding byteList, held by AddByteList, ClearList and the queue-draining sendH264Data.
     */
    public  Object listSyncLst=new Object();
    ArrayList<byte[] > byteList=new ArrayList<>();
    String mIP="127.0.0.1";
    String mport="5459";
    String mname="name";
    /**
     * Lock held by sendMsg2Server around each JSON message write.
     */
    private final Integer synBuffer=0;
    /**
     * Set by closeSocket to make the send loops return. volatile, so the sender thread sees the
     * change without locking.
     */
    private volatile boolean mbExit=false;
    /**
     * The array is stored, not copied, so the caller must not change it until the drain has sent
     * it.
     */
    void AddByteList(byte[]data){
        synchronized (listSyncLst){
            byteList.add(data);
        }
    }

    /**
     * Drops queued frames that the send thread has not yet written.
     */
    void ClearList(){
        synchronized (listSyncLst){
            byteList.clear();
        }
    }

    /**
     * Writes all of pkg without any framing, on a new thread, retrying while the socket buffer is
     * full. Nothing is sent unless the channel is open and connected.
     */
    public  void  sendData(byte[] pkg){
        if(msClient.isOpen() && msClient.isConnected()){
            Log.e("dfdf","xxxxxxxxxxxxxxxxxxxxxxxxxxxx");
            // Each call starts a separate thread, so sendData returns before any byte is written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteBuffer buffer = ByteBuffer.wrap(pkg);
                        while (buffer.hasRemaining()) {
                            msClient.write(buffer);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * port is parsed before the try, so a non-numeric port throws NumberFormatException to the
     * caller rather than reaching any catch below.
     */
    public  void connect2Server(String IP,String port,String  name){
        mIP=IP;
        mport=port;
        mname=name;
        int port1=Integer.parseInt(port);

        InetSocketAddress adress = new InetSocketAddress(IP, port1);

        try{
            msClient = SocketChannel.open();
            // Socket.connect with a timeout needs the channel still in blocking mode, which is why
            // configureBlocking(false) comes after it.
            msClient.socket().connect(adress,5000);
            msClient.configureBlocking(false);
            try {
                // Announces the client with a fixed uid "1", the given name, action "upload" and
                // user "student". A JSONException is swallowed, leaving the connection open
                // without this message.
                JSONObject json=new JSONObject();
                json.put("uid","1");

                json.put("name",mname);
                json.put("action","upload");
                json.put("user","student");
                sendMsg2Server("userinfo",json);
            }catch (JSONException e){


            }

        }catch (IOException e){
            // A failed connect posts messages 0 then 1 on the UI thread, the same pair the send
            // thread posts when sending fails.
            MainApplication.mActy.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainApplication.mMainHandler.sendEmptyMessage(0);
                    MainApplication.mMainHandler.sendEmptyMessage(1);
                }
            });

        }
        catch (UnresolvedAddressException e){
            MainApplication.mActy.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainApplication.mMainHandler.sendEmptyMessage(0);
                    MainApplication.mMainHandler.sendEmptyMessage(1);
                }
            });
        }

        catch (Exception e){
            Log.e(TAG,"Exception e"+e.toString());
        }
        finally {
            Log.e(TAG,"finally");
        }
    }

    /**
     * Returns whether the host answers within timeout milliseconds. An unknown host or I/O error
     * yields false.
     */
    public  static   boolean  isIpReachable(String ip,int timeout){

        try {
            return InetAddress.getByName(ip).isReachable(timeout);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return  false;

    }

    /**
     * Wraps json with a head object carrying func and content-type 0, then writes both as one
     * chunk while holding synBuffer.
     */
    private void  sendMsg2Server(String func,JSONObject json){
        JSONObject head=new JSONObject();
        try {
            head.put("func",func);
            head.put("content-type",0);
        }catch (JSONException e){

        }
        synchronized(synBuffer) {
            sendChunkMsg(head,json,msClient);
        }

    }


    /**
     * Must not run on the send thread itself, since joining its own thread would wait forever.
     */
    public  void closeSocket(){
        mbExit=true;
        try {
            if(mTSendData != null){
                mTSendData.join();
            }
            if(mCheckThread != null){
                mCheckThread.join();
            }
        } catch (InterruptedException e) {
        }
        mTSendData = null;
        // mbExit is cleared only after the joins, so the old loops have already seen it set and a
        // later createsendthread can run.
        mbExit = false ;
        if(null != msClient){
            try {
                msClient.close() ;
            } catch (IOException e) {
            }
            msClient = null;
        }
    }

    private Thread mTSendData;
    Thread mCheckThread;

    /**
     * Drains the queue repeatedly until closeSocket sets mbExit or a send fails. It polls without
     * waiting, so it keeps running even when the queue is empty.
     */
    void   createsendthread(){
        mTSendData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while(false == mbExit){

                        int ret = sendH264Data() ;
                        // Both failure codes are reported the same way, once, and the loop ends, so
                        // no frame is sent again after part of it went out.
                        if((-1 == ret) ||(-2==ret)){
                            MainApplication.mMainHandler.sendEmptyMessage(0);
                            MainApplication.mMainHandler.sendEmptyMessage(1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace() ;
                }
            }}) ;
        mTSendData.start() ;
    }


    /**
     * Sends every queued frame while holding listSyncLst, so AddByteList blocks until the drain
     * ends. The list is cleared only after every frame went out. An early -1 or -2 leaves all
     * frames queued, and the send thread then stops. An empty list returns 0.
     */
    public  int  sendH264Data(){
        synchronized (listSyncLst){
            for(int i=0;i<byteList.size();i++){
                byte[] data=byteList.get(i);
                // Frame layout: 4 zero bytes, data.length as 4 little-endian bytes, then the
                // payload. For example, a 1000-byte frame becomes 1008 bytes starting 00 00 00 00
                // E8 03 00 00.
                mbtSendBuffer.clear();
                mbtSendBuffer.putInt(0);
                byte[] dlenb=intToByteArray(data.length);
                mbtSendBuffer.put(dlenb);
                mbtSendBuffer.put(data,0,data.length);
                int  rm_rem = mbtSendBuffer.position();
                // position is the frame size. flip sets the limit to it and rewinds to 0, so write
                // sends exactly those bytes.
                mbtSendBuffer.flip();
                try{
                    while(0<rm_rem){
                        int wl = msClient.write(mbtSendBuffer);
                        if(-1 == wl){
                            return  -1 ;
                        }
                        // A non-blocking write returns 0 while the socket buffer is full. The
                        // method gives up with -2 once the consecutive zero-write count reaches
                        // 101000, since 101000 / 1000 = 101 > 100. Any progress, or giving up,
                        // resets the count.
                        if(wl == 0 && rm_rem >0){
                            mCntSocketwrite0X++;
                            Log.e(TAG, "写入了0个");
                            if(mCntSocketwrite0X / 1000 > 100){
                                mCntSocketwrite0X = 0;
                                return  -2;
                            }
                        }else{
                            if(wl >0 ){
                                mCntSocketwrite0X = 0 ;
                            }
                        }
                        // Checked after each write, so closeSocket's join does not wait for a
                        // stalled frame to finish.
                        if(true == mbExit){
                            return -1 ;
                        }
                        rm_rem -= wl ;
                    }
                    mbtSendBuffer.clear();
                }
                catch (IOException e){
                    if(0 != rm_rem){
                        return  -1 ;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
           }


            }

            // Reached only when no frame returned early. Clearing after the loop keeps the list
            // unchanged while it is being indexed.
            byteList.clear();
        }

        return  0;
    }



    /**
     * Frames audio as 4 zero bytes, a little-endian length of data.length+4, a type int 2 written
     * in the buffer's byte order (big-endian by default), then the payload. For example, 100 bytes
     * of audio go out as 112 bytes.
     */
    public  int    sendAudioData(byte[]data,boolean isKeyFrame){
        mbtSendBuffer.clear();
        mbtSendBuffer.putInt(0);
        byte[] dlenb=intToByteArray(data.length+4);
        mbtSendBuffer.put(dlenb);
        mbtSendBuffer.putInt(2);
        mbtSendBuffer.put(data);
        int  rm_rem = mbtSendBuffer.position();
        mbtSendBuffer.flip();
        try{
            // Zero-byte writes are retried without counting, so the loop runs until the socket
            // takes the data, write fails or mbExit is set.
            while(0<rm_rem){
                int wl = msClient.write(mbtSendBuffer);
                if(-1 == wl){
                    return  -1 ;
                }
                if(true == mbExit){
                    return -1 ;
                }
                rm_rem -= wl ;
            }
        }
        catch (IOException e){
            if(0 != rm_rem){
                return  -1 ;
            }
        }
        return 0;
    }

    /**
     * Consecutive zero-write counters. X belongs to the queue-draining sendH264Data and Y to
     * sendH264Data(byte[], boolean). Each resets on progress or once it passes the limit.
     */
    int mCntSocketwrite0X=0;int  mCntSocketwrite0Y=0 ;
    /**
     * Sends the first dlen bytes of data in the same layout as queued frames. dlen must be between
     * 0 and data.length, or put throws IndexOutOfBoundsException.
     */
    public  int  sendH264Data(byte[]data,int dlen){


        mbtSendBuffer.clear();
        mbtSendBuffer.putInt(0);
        byte[] dlenb=intToByteArray(dlen);
        mbtSendBuffer.put(dlenb);
        mbtSendBuffer.put(data,0,dlen);
        int  rm_rem = mbtSendBuffer.position();

        mbtSendBuffer.flip();
        try{
            while(0<rm_rem){
                int wl = msClient.write(mbtSendBuffer);
                if(-1 == wl){
                    return  -1 ;
                }
                if(true == mbExit){
                    return -1 ;
                }
                rm_rem -= wl ;
            }
        }
        catch (IOException e){
            if(0 != rm_rem){
                return  -1 ;
            }
        }



        return  0;
    }
    /**
     * Sends all of data in the queued-frame layout. Returns -1 on end of stream, IOException or
     * mbExit, and -2 on the 101000th consecutive zero write counted in mCntSocketwrite0Y.
     */
    public  int  sendH264Data(byte[]data,boolean isKeyFrame){
        mbtSendBuffer.clear();
        mbtSendBuffer.putInt(0);
        byte[] dlenb=intToByteArray(data.length);
        mbtSendBuffer.put(dlenb);
        mbtSendBuffer.put(data);
        int  rm_rem = mbtSendBuffer.position();
        mbtSendBuffer.flip();
        try{
            while(0<rm_rem){
                int wl = msClient.write(mbtSendBuffer);
                if(-1 == wl){
                    return  -1 ;
                }
                if(wl == 0 && rm_rem >0){
                    mCntSocketwrite0Y++;
                    Log.e(TAG, "写入了0个");
                    if(mCntSocketwrite0Y / 1000 > 100){
                        mCntSocketwrite0Y = 0;
                        return  -2;
                    }
                }else{
                    if(wl >0 ){
                        mCntSocketwrite0Y = 0 ;
                    }
                }
                if(true == mbExit){
                    return -1 ;
                }
                rm_rem -= wl ;
            }
        }
        catch (IOException e){
            e.printStackTrace() ;
            return  -1 ;
        } catch (Exception E) {
            E.printStackTrace() ;
        }

        return  0;
    }




    /**
     * Socket.isConnected keeps returning true once connected, even after close. msClient must be
     * non-null.
     */
    public boolean isConnect() {
        return msClient.socket().isConnected();
    }

    /**
     * Reads the first 4 bytes big-endian, the opposite order to intToByteArray. For example,
     * {0,0,1,2} gives 258. The array needs at least 4 bytes.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        // 由高位到低位
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (bytes[i] & 0x000000FF) << shift;// 往高位游
        }
        return value;
    }


    /**
     * Message layout: 4 zero bytes, total hlen+blen+8, head length, head bytes, body length, body
     * bytes, with every length little-endian. For example, a 20-byte head and 30-byte body give a
     * total field of 58 and 66 bytes on the wire.
     */
    private void sendChunkMsg(JSONObject head,JSONObject json,SocketChannel client){
        // Lengths come from the same getBytes() calls that produce the written bytes, so they
        // count encoded bytes rather than characters.
        int hlen=head.toString().getBytes().length;
        int blen=json.toString().getBytes().length;
        mbtSendBuffer.clear();
        mbtSendBuffer.putInt(0);
        byte[]dlen=intToByteArray(hlen+blen+8);
        byte[] hlenb=intToByteArray(hlen);
        byte[] blenb=intToByteArray(blen);
        mbtSendBuffer.put(dlen);
        mbtSendBuffer.put(hlenb);
        mbtSendBuffer.put(head.toString().getBytes());
        mbtSendBuffer.put(blenb);
        mbtSendBuffer.put(json.toString().getBytes());
        int len=mbtSendBuffer.position();


        mbtSendBuffer.flip();
        mbtSendBuffer.limit(len);
        if(client != null){
            // Zero-byte writes loop without limit. A negative write, an IOException or a
            // NotYetConnectedException stops the loop, with no result returned to the caller.
            while(len>0){
                int wl= 0;
                try {
                    wl = client.write(mbtSendBuffer);
                    if(wl < 0)
                    {
                        break;
                    }
                    len -= wl;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                catch (NotYetConnectedException e) {
                    break;
                }
            }
        }
        mbtSendBuffer.clear();
    }

    // little-endian: lowest byte first
    public  static byte[] intToByteArray(int a) {
        return new byte[]{ (byte)(a & 0xFF), (byte)((a >> 8) & 0xFF), (byte)((a >> 16) & 0xFF), (byte)((a >> 24) & 0xFF)};
    }


}
