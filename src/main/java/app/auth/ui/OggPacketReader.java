/*
 * Reassembles Ogg packets from the pages read through an ExtractorInput, using the page header,
 * lacing values and scratch buffer. The 65025-byte buffer fits a full page payload of 255 segments
 * of 255 bytes. readPacketData reads a page header when needed and uses readLacedSize to sum
 * lacing values into a packet size. It appends the bytes until a lacing value below 255 ends the
 * packet. pendingIndex keeps the next unread segment of the current page between calls, and -1
 * means a new page must be read.
 */
package app.auth.ui;

import app.buffer.ScratchBuffer;

import app.coroutines.Preconditions;

import app.extractor.ExtractorInput;

import app.ogg.OggPageHeader;

import app.parser.ParserException;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Set;

import me.obratix.obratix.R;

public final class OggPacketReader {
    public final Object pageHeader;
    public final Object scratchBuffer;
    public int pendingIndex;
    public int lacingOffset;
    public boolean packetInProgress;

    public OggPacketReader() {
        pageHeader = new OggPageHeader();
        scratchBuffer = new ScratchBuffer(new byte[65025], 0);
        pendingIndex = -1;
    }

    // Sums lacing values from startIndex until a value below 255 ends the packet.
    public int readLacedSize(int startIndex) {
        lacingOffset = 0;
        int totalSize = 0;
        int currentOffset;
        do {
            if (startIndex + (currentOffset = lacingOffset) >= ((OggPageHeader) pageHeader).segmentCount) {
                break;
            }
            int[] segmentTable = ((OggPageHeader) pageHeader).laceValues;
            lacingOffset = currentOffset + 1;
            currentOffset = segmentTable[startIndex + currentOffset];
            totalSize += currentOffset;
        } while ((long) currentOffset == 255L);
        return totalSize;
    }

    public boolean readPacketData(ExtractorInput input) throws ParserException, EOFException {
        OggPageHeader header = (OggPageHeader) pageHeader;
        ScratchBuffer buffer = (ScratchBuffer) scratchBuffer;
        Preconditions.checkArgument(input != null);

        // The previous call delivered a whole packet, so the buffer is emptied before the next one
        // is gathered.
        if (packetInProgress) {
            packetInProgress = false;
            buffer.reset(0);
        }

        while (!packetInProgress) {
            if (pendingIndex < 0) {
                // Returns false when no further page header can be read.
                if (!header.populate(input, -1L) || !header.readHeader(input, true)) {
                    return false;
                }

                int offset = 0;
                int payloadSize = header.headerSize;

                // With flag bit 1 set and nothing buffered, the leading laced data belongs to a
                // packet that was never started. It is skipped along with the header, and reading
                // begins after it.
                if ((header.flags & 1) == 1 && buffer.length == 0) {
                    int totalSize = readLacedSize(0);
                    payloadSize += totalSize;
                    offset = lacingOffset;
                }

                try {
                    input.skipFully(payloadSize);
                } catch (EOFException e) {
                    return false;
                }
                // Reading resumes at the first segment after any skipped continuation data.
                pendingIndex = offset;
            }

            int segmentSize = readLacedSize(pendingIndex);
            // One past the last segment used for this packet on the current page.
            int consumedSegments = pendingIndex + lacingOffset;

            if (segmentSize > 0) {
                buffer.reserve(buffer.length + segmentSize);

                try {
                    input.readFully(buffer.data, buffer.length, segmentSize);
                } catch (EOFException e) {
                    return false;
                }

                buffer.setLength(buffer.length + segmentSize);
                // The packet is complete only when its last lacing value is below 255.
                packetInProgress = header.laceValues[consumedSegments - 1] != 255;
            }

            // Once every segment of the page has been used, -1 makes the next pass read a new
            // page.
            pendingIndex = (consumedSegments == header.segmentCount) ? -1 : consumedSegments;
        }

        return true;
    }

    /**
     * Fills the fields with a provider, an empty list and the default FirebaseUI theme id. The
     * packet methods cast pageHeader to OggPageHeader, so they cannot run on instances built this
     * way.
     */
    public OggPacketReader(AuthProvider authProvider) {
        scratchBuffer = authProvider;
        pageHeader = new ArrayList();
        pendingIndex = -1;

        Set registry = AuthProvider.providers;
        lacingOffset = R.style.FirebaseUI_DefaultMaterialTheme;
        packetInProgress = true;
    }
}
