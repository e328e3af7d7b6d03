/*
 * Converts between the app's WaveInfo and WaveInfoData beans and the WaveformManager protobuf
 * messages that carry oscilloscope captures. On the way out, toWavePortfolio builds a Portfolio of
 * Quote messages through FormatQuoteWaveInfo and FormatQuoteWaveData. On the way in, fromWaveQuote
 * walks every Quote and rebuilds the beans through FormatWaveInfo and FormatWaveData. Each Quote
 * holds the message head, the capture header and at most one sample, so a capture of n samples
 * travels as n quotes that repeat the same header.
 */
package com.norribex.protocolBuf.Datas;

import com.norribex.androidclient.entity.WaveInfo;
import com.norribex.androidclient.entity.WaveInfoData;

/**
 * 用于示波器波形的传输
 */
public class WaveformManagers {
    /**
     * 用户的信息选项
     */
    private String msgHead;
    /**
     * 波形文件
     */
    private WaveInfo waveInfo;
    /**
     * 波形的点
     */
    private WaveInfoData waveInfoData;

    public String getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(String msgHead) {
        this.msgHead = msgHead;
    }

    public WaveInfo getWaveInfo() {
        return waveInfo;
    }

    public void setWaveInfo(WaveInfo waveInfo) {
        this.waveInfo = waveInfo;
    }

    public WaveInfoData getWaveInfoData() {
        return waveInfoData;
    }

    public void setWaveInfoData(WaveInfoData waveInfoData) {
        this.waveInfoData = waveInfoData;
    }

    /**
     * 波形文件和它的点：每个点一个Quote，都带着同一个波形文件
     */
    public static WaveformManager.Portfolio toWavePortfolio(String msgHead,
            WaveInfo waveInfo, java.util.List<WaveInfoData> waveInfoDatas) {
        // Builds one quote per sample, in list order. For 420 samples the Portfolio has 420
        // quotes. An empty list gives a Portfolio with no quotes, so neither the head nor the
        // header is sent.
        WaveformManager.Portfolio.Builder p = WaveformManager.Portfolio.newBuilder();
        // The header message is built once and set on every quote; protobuf messages are
        // immutable, so sharing one instance is allowed.
        WaveformManager.Quote.WaveInfo info = FormatQuoteWaveInfo(waveInfo);
        for (WaveInfoData data : waveInfoDatas) {
            p.addQuote(WaveformManager.Quote.newBuilder().setMsgHead(msgHead)
                    .setWaveinfo(info).setWaveInfoData(FormatQuoteWaveData(data)));
        }
        return p.build();
    }

    /**
     * 只有波形文件（查询条件）
     */
    public static WaveformManager.Portfolio toWavePortfolio(String msgHead, WaveInfo waveInfo) {
        // This single quote leaves WaveInfoData unset, so a reader of it sees that message's
        // default values.
        WaveformManager.Quote quote = WaveformManager.Quote.newBuilder()
                .setMsgHead(msgHead).setWaveinfo(FormatQuoteWaveInfo(waveInfo)).build();
        return WaveformManager.Portfolio.newBuilder().addQuote(quote).build();
    }

    /**
     * 获取数组集合数据
     */
    public static WaveformManagers[] fromWaveQuote(WaveformManager.Portfolio p) {
        // The array length equals the quote count, so a Portfolio without quotes gives an empty
        // array, not null.
        WaveformManagers[] waves = new WaveformManagers[p.getQuoteCount()];
        for (int i = 0; i < waves.length; i++) {
            WaveformManager.Quote quote = p.getQuote(i);
            waves[i] = new WaveformManagers();
            waves[i].setMsgHead(quote.getMsgHead());
            // FormatWaveInfo takes the whole quote because returnParams sits on the Quote, not on
            // its WaveInfo.
            waves[i].setWaveInfo(FormatWaveInfo(quote));
            waves[i].setWaveInfoData(FormatWaveData(quote.getWaveInfoData()));
        }
        return waves;
    }

    /**
     * Protobuf string setters throw NullPointerException on null, so every string from the beans
     * passes through here. As a result, a null field comes back from the server as an empty
     * string.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * The bean w must not be null; any of its string fields that are null are sent as empty
     * strings.
     */
    public static WaveformManager.Quote.WaveInfo FormatQuoteWaveInfo(WaveInfo w) {
        return WaveformManager.Quote.WaveInfo.newBuilder()
                .setTotalNum(w.getTotalNum()).setCurrentPage(w.getCurrentPage())
                .setPageSize(w.getPageSize()).setUserName(text(w.getUserName()))
                .setWaveInfoID(w.getWaveInfoID()).setDataNum(w.getDataNum())
                .setWaveStartTime(text(w.getWaveStartTime()))
                .setWaveEndTime(text(w.getWaveEndTime()))
                .setDelBstatus(text(w.getDel_Bstatus())).setFlag(w.getFlag())
                .setPage(w.getPage()).setVpToP(text(w.getVp_p())).setVpp(text(w.getVpp()))
                .setFrequency(text(w.getFrequency()))
                .setSamplingRate(text(w.getSamplingRate()))
                .setTriggerIco(w.getTriggerIco()).setSpeedSign(text(w.getSpeedSign()))
                .setGroupNum(w.getGroupNum()).setMeterID(text(w.getMeterID())).build();
    }

    public static WaveformManager.Quote.WaveInfoData FormatQuoteWaveData(WaveInfoData d) {
        return WaveformManager.Quote.WaveInfoData.newBuilder()
                .setUserName(text(d.getUserName())).setGroupNum(d.getGroupNum())
                .setDataValue(text(d.getDataValue())).setFreqValue(text(d.getFreqValue()))
                .setFftStatus(text(d.getFftStatus())).build();
    }

    public static WaveInfo FormatWaveInfo(WaveformManager.Quote quote) {
        WaveformManager.Quote.WaveInfo w = quote.getWaveinfo();
        WaveInfo info = new WaveInfo();
        info.setTotalNum(w.getTotalNum());
        info.setCurrentPage(w.getCurrentPage());
        info.setPageSize(w.getPageSize());
        info.setUserName(w.getUserName());
        info.setWaveInfoID(w.getWaveInfoID());
        info.setDataNum(w.getDataNum());
        info.setWaveStartTime(w.getWaveStartTime());
        info.setWaveEndTime(w.getWaveEndTime());
        info.setDel_Bstatus(w.getDelBstatus());
        info.setFlag(w.getFlag());
        info.setPage(w.getPage());
        info.setVp_p(w.getVpToP());
        info.setVpp(w.getVpp());
        info.setFrequency(w.getFrequency());
        info.setSamplingRate(w.getSamplingRate());
        info.setTriggerIco(w.getTriggerIco());
        info.setSpeedSign(w.getSpeedSign());
        info.setGroupNum(w.getGroupNum());
        info.setMeterID(w.getMeterID());
        // returnParams is read back from the quote here, but FormatQuoteWaveInfo never writes it.
        info.setReturnParams(quote.getReturnParams());
        return info;
    }

    /**
     * Copies the same five fields that FormatQuoteWaveData writes, so a round trip keeps them all,
     * except that nulls become empty strings.
     */
    public static WaveInfoData FormatWaveData(WaveformManager.Quote.WaveInfoData d) {
        WaveInfoData data = new WaveInfoData();
        data.setUserName(d.getUserName());
        data.setGroupNum(d.getGroupNum());
        data.setDataValue(d.getDataValue());
        data.setFreqValue(d.getFreqValue());
        data.setFftStatus(d.getFftStatus());
        return data;
    }
}
