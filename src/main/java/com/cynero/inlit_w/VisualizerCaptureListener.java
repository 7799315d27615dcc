package com.cynero.inlit_w;

import android.content.Intent;
import android.media.audiofx.Visualizer;

class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    final MusicIntentService service;
    
    VisualizerCaptureListener(MusicIntentService service) {
        this.service = service;
    }
    
    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // Bytes are read as (real, imaginary) pairs, so 1024 bytes give 512 magnitudes.
        int [] data = new int [fft.length / 2];
        
        // calculate absolute value from the fft output
        for (int i = 0; i < data.length; i++)
            data[i] = (int) Math.hypot(fft[2*i], fft[2*i + 1]);

        if (MusicActivity.visualizer != null)
            MusicActivity.visualizer.setHistogram(data);
        
        // average the spectrum over four bands
        int [] value = new int [4];
        // Each of four bands averages data.length / 4 magnitudes, for example 128 of 512; leftover
        // magnitudes are ignored, and fewer than four magnitudes would divide by zero.
        for (int i = 0; i < value.length; i++) {
            value[i] = 0;
            for (int j = 0; j < data.length / value.length; j++)
                value[i] += data[j + (data.length / value.length * i)];
            value[i] /= data.length / value.length;
        }
        
        // glimpse old colours at first
        int [] colour = new int [] {(int)((MusicIntentService.bulbData & (0xFFL << 24)) >> 24),
                                    (int)((MusicIntentService.bulbData & (0xFFL << 16)) >> 16),
                                    (int)((MusicIntentService.bulbData & (0xFFL << 8)) >> 8),
                                    (int)((MusicIntentService.bulbData & (0xFFL << 0)) >> 0)};
        int [] shift = new int [] {24, 16, 8, 0};
        
        // sort the order of colours based on their brightness, and keep the index after sorting
        for (int i = 0; i < colour.length; i++) {
            for (int j = 1; j < colour.length - i; j++) {
                if (colour[j] > colour[j - 1]) {
                    int t = colour[j];
                    colour[j] = colour[j - 1];
                    colour[j - 1] = t;
                    
                    t = shift[j];
                    shift[j] = shift[j - 1];
                    shift[j - 1] = t;
                }
            }
        }
        
        // Colours are sent only while the player state is 4 (playing) and addresses are known.
        if (MusicIntentService.bulbAddresses != null && MusicIntentService.playerState == MusicIntentService.STATE_PLAYING) {
            
            long colourData = 0x910000000000L;
            
            // replace the colour part with values scaled by the spectrum
            colourData &= ~0xFFFFFFFFL;

            // The two brightest channels scale with the lowest band: colour 200 at band value 128
            // gives 200*128/255 = 100. The next two scale with the second and third bands.
            colourData |= 
                (((long)(value[0] * colour[0] / 0xFF) << shift[0]) |
                ((long)(colour[1] * value[0] / 0xFF) << shift[1]) |
                ((long)(colour[2] * value[1] / 0xFF) << shift[2]) |
                ((long)(colour[3] * value[2] / 0xFF) << shift[3])) & 0xFFFFFFFFL;
            
            MusicIntentService.lastColourData = colourData;
            
            // prepare intent
            Intent intent = new Intent();
            intent.setAction("ACTION_WRITE_DATA");
            intent.putExtra("EXTRA_DEVICE_IP_ADDR", MusicIntentService.bulbAddresses);
            intent.putExtra("EXTRA_DATA_TYPEOF", "EXTRA_DATA_CLR_B");
            intent.putExtra("EXTRA_DATA_CLR_B", MusicIntentService.lastColourData);
            
            // refering to BulbIntentService
            Intent serviceIntent = new Intent(service, BulbIntentService.class);
            serviceIntent.putExtra("EXTRA_ORIGIN_INTENT", intent);
            service.startService(serviceIntent);
        }
    }

}
