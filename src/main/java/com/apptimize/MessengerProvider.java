/*
 * Supplies the messenger held by the Apptimize singleton, and logs a decoded message under the
 * service tag when there is none.
 */
package com.apptimize;

import android.os.Messenger;

class MessengerProvider extends Config<Messenger>
{
    final ApptimizeService service;

    /**
     * Decoded once, when the class loads.
     */
    private static final String missingMessengerLog = decode("");

    MessengerProvider(ApptimizeService service)
    {
        this.service = service;
    }

    @Override
    public Messenger get()
    {
        Messenger messenger = Apptimize.getInstance().getMessenger();

        // The null is logged but still returned, so callers of get must handle a null messenger.
        if(messenger == null)
        {
            Logger.log(ApptimizeService.TAG, missingMessengerLog);
        }

        return messenger;
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded)
    {
        // Each character is XORed with the mask for its index modulo 5, so index 5 restarts the
        // cycle with mask 127, the same as index 0.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 127;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 89;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
