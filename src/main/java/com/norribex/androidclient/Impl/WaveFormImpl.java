/*
 * Uploads waveform records to the server and queries waveform lists, their total count and point
 * data. Each method builds a WaveformManager.Portfolio with WaveformManagers.toWavePortfolio and
 * posts its bytes through PublicServer.getPostData with NetworkService.httpClient, then parses the
 * reply. Exceptions are caught and printed, leaving the default result: 0 for the integer methods
 * and the list built so far for the list queries. A reply whose first quote returns RETURNPARAMS
 * makes the list queries return null.
 */
package com.norribex.androidclient.Impl;

import com.norribex.androidclient.Interface.WaveFormInterface;
import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;
import com.norribex.androidclient.services.NetworkService;
import com.norribex.protocolBuf.Datas.WaveformManager;
import com.norribex.protocolBuf.Datas.WaveformManagers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 波形上传和下载
 */
public class WaveFormImpl implements WaveFormInterface{


    /**
     * Server return value that queryWaveInfo and queryWaveInfoDatas treat as no data, returning
     * null.
     */
    private static final int RETURNPARAMS = 1000;

    /**
     * 上传波形数据的方法
     * @param flag 操作的标识
     * @param waveInfoDatas 波形的点数
     * @param waveInfo 波形的文件
     * @return 返回值数据
     */
    @Override
    public int upWaveFormDatas(String flag, List<WaveInfoData> waveInfoDatas, WaveInfo waveInfo) {
        int num = 0;
        if(flag != null){
            try {
                PublicServer server = new PublicServer();
                WaveformManager.Portfolio p = null;
                // With an empty point list p stays null and toByteArray throws; the caught
                // exception leaves 0, which PublicUploadImpl records as a failed upload.
                if(waveInfoDatas.size() != 0){
                    p = WaveformManagers.toWavePortfolio(flag , waveInfo, waveInfoDatas);
                }
                byte[] b = p.toByteArray();
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                WaveformManager.Portfolio msg = WaveformManager.Portfolio.parseFrom(input);
                // The first quote's return value is the result; PublicUploadImpl counts 1 as
                // success.
                num = msg.getQuote(0).getReturnParams();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num;
    }

    /**
     * 下载波形文件数据
     * @param flag 操作的标识
     * @param waveInfo 波形的条件
     * @return 返回值数据
     */
    @Override
    public List<WaveInfo> queryWaveInfo(String flag, WaveInfo waveInfo) {
        List<WaveInfo> listWaveInfo = new ArrayList<WaveInfo>();
        try {
            if(flag != null){
                PublicServer server = new PublicServer();
                WaveformManager.Portfolio p = null;
                // A null user name leaves p null; the exception from toByteArray is caught and an
                // empty list is returned.
                if(waveInfo.getUserName() != null){
                    p = WaveformManagers.toWavePortfolio(flag , waveInfo);
                }
                byte[] b = p.toByteArray();
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                WaveformManager.Portfolio msg = WaveformManager.Portfolio.parseFrom(input);
                // This reply gives null rather than an empty list, so callers see null, an empty
                // list or a filled list.
                if(msg.getQuote(0).getReturnParams() == RETURNPARAMS){
                    return null;
                }
                WaveformManagers[] waveManagers = WaveformManagers.fromWaveQuote(msg);
                WaveInfo waveform = new WaveInfo();
                // One WaveInfo is added per parsed entry, in reply order.
                for (int i = 0 ; i < waveManagers.length ; i++){
                    waveform =waveManagers[i].getWaveInfo();
                    listWaveInfo.add(waveform);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listWaveInfo;
    }

    /**
     * 获得波形的文件的总数
     * @param flag 操作的标识
     * @param waveinfo 波形的条件
     * @return 总数，无返回数据时为-1
     */
    @Override
    public int queryWaveInfoSize(String flag, WaveInfo waveinfo) {
        int resultNum =0;
        if(flag != null){
            try {
                PublicServer server = new PublicServer();
                WaveformManager.Portfolio p = null;
                if(waveinfo.getUserName() != null){
                    p = WaveformManagers.toWavePortfolio(flag , waveinfo);
                }
                byte[] b = p.toByteArray();
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                // -1 when getPostData gives no stream; 0 when flag is null or an exception is
                // caught, such as from a null user name.
                if(input == null){
                    resultNum = -1;
                }else{
                    WaveformManager.Portfolio msg = WaveformManager.Portfolio.parseFrom(input);
                    //wave info 记录总数用TotalNum 存储
                    resultNum =msg.getQuote(0).getWaveinfo().getTotalNum();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultNum;
    }

    /**
     * Fetches waveform point data with the same request, RETURNPARAMS and null handling as
     * queryWaveInfo, but each parsed entry yields a WaveInfoData.
     */
    @Override
    public List<WaveInfoData> queryWaveInfoDatas(String flag, WaveInfo waveInfo) {
        List<WaveInfoData> listWaveInfo = new ArrayList<WaveInfoData>();
        try {
            if(flag != null){
                PublicServer server = new PublicServer();
                WaveformManager.Portfolio p = null;
                if(waveInfo.getUserName() != null){
                    p = WaveformManagers.toWavePortfolio(flag , waveInfo);
                }
                byte[] b = p.toByteArray();
                InputStream input = server.getPostData(NetworkService.httpClient, flag, b);
                WaveformManager.Portfolio msg = WaveformManager.Portfolio.parseFrom(input);
                if(msg.getQuote(0).getReturnParams() == RETURNPARAMS){
                    return null;
                }
                WaveformManagers[] waveManagers = WaveformManagers.fromWaveQuote(msg);
                WaveInfoData waveform = new WaveInfoData();
                for (int i = 0 ; i < waveManagers.length ; i++){
                    waveform =waveManagers[i].getWaveInfoData();
                    listWaveInfo.add(waveform);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listWaveInfo;
    }
}
