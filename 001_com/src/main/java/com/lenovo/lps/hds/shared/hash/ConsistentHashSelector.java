/*
 * Maps a string key to one of a set of session strings by consistent hashing. buildMap places
 * NUM_REPS ring positions per session in a TreeMap, and getSessionByKey hashes the key and takes
 * the first position at or after it, wrapping round to the lowest. A read-write lock lets lookups
 * run together while buildMap builds a whole new map and swaps it in. Where several sessions share
 * a position, one of them is picked at random.
 */
package com.lenovo.lps.hds.shared.hash;

import net.rubyeye.xmemcached.HashAlgorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ConsistentHashSelector {

    private final HashAlgorithm hashAlg;
    /**
     * Maps each ring position to every session placed there. It holds a list because two sessions,
     * or one session listed twice, can land on the same position.
     */
    private transient volatile TreeMap<Long, List<String>> ketamaSessions = new TreeMap<Long, List<String>>();
    /**
     * Caps the rehash attempts in getSessionByKey and equals the size of the collection last
     * built, duplicates included.
     */
    private volatile int maxTries;
    static final int NUM_REPS = 160;
    private final Random random = new Random();
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    public ConsistentHashSelector(Collection<String> sessions) {
        this.hashAlg = HashAlgorithm.KETAMA_HASH;
        buildMap(sessions, hashAlg);
    }

    public final void buildMap(Collection<String> sessions, HashAlgorithm alg) {
        Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            // The map is built locally and assigned only at the end, so if building fails the
            // previous ring stays in place.
            TreeMap<Long, List<String>> sessionMap =
                    new TreeMap<Long, List<String>>();
            for (String session : sessions) {
                String sockStr = String.valueOf(session);
                List<String> sessionList;
                int numReps = NUM_REPS;
                if (alg == HashAlgorithm.KETAMA_HASH) {
                    // Ketama does some special work with md5 where it reuses
                    // chunks.
                    for (int i = 0; i < numReps / 4; i++) {
                        // Forty MD5 digests (160 / 4) of "session-i", each yielding four
                        // positions, give 160 positions per session.
                        byte[] digest = HashAlgorithm.computeMd5(sockStr + "-" + i);
                        for (int h = 0; h < 4; h++) {
                            // Reads bytes h*4 to h*4+3 with the last as the high byte. Masking
                            // with 0xFF, and widening the top byte to long before the 24-bit
                            // shift, keep k between 0 and 2^32 - 1.
                            long k = ((long) (digest[3 + h * 4] & 0xFF) << 24)
                                | (long) ((digest[2 + h * 4] & 0xFF) << 16)
                                | (long) ((digest[1 + h * 4] & 0xFF) << 8)
                                | (digest[h * 4] & 0xFF);

                            sessionList = getSessionList(sessionMap, k);
                            sessionList.add(session);
                        }
                    }
                } else {
                    for (int i = 0; i < numReps; i++) {

                        long key = alg.hash(sockStr + "-" + i);
                        sessionList = getSessionList(sessionMap, key);
                        sessionList.add(session);
                    }
                }
            }

            ketamaSessions = sessionMap;
            maxTries = sessions.size();
        } finally {
            writeLock.unlock();
        }
    }

    private List<String> getSessionList(TreeMap<Long, List<String>> sessionMap, long k) {
        List<String> sessionList = sessionMap.get(k);
        if (sessionList == null) {
            sessionList = new ArrayList<String>();
            sessionMap.put(k, sessionList);
        }
        return sessionList;
    }
    public final String getSessionByKey(String key) {
        Lock readLock = lock.readLock();
        try {
            readLock.lock();
            if (ketamaSessions == null || ketamaSessions.size() == 0) {
                return null;
            }
            // Always hashes with the constructor's KETAMA_HASH, whatever alg buildMap used. It
            // rehashes, up to maxTries times, only while no session has been found.
            long hash = hashAlg.hash(key);
            String rv = getSessionByHash(hash);
            int tries = 0;
            while (rv == null && tries++ < maxTries) {
                hash = nextHash(hash,key, tries);
                rv = getSessionByHash(hash);
            }
            return rv;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Get the next hash for a given key and last hash value.
     */
    private final long nextHash(long hashVal, String key, int tries) {
        // Hashes the attempt number prefixed to the key, so try 2 for "abc" hashes "2abc". It XORs
        // that hash's two 32-bit halves and adds the result to the previous hash, which moves each
        // attempt to a new ring point.
        long tmpKey = hashAlg.hash((tries) + key);
        hashVal += (int) (tmpKey ^ (tmpKey >>> 32));
        hashVal &= 0xffffffffL; /* truncate to 32-bits */
        return hashVal;
    }

    private final String getSessionByHash(long hash) {

        TreeMap<Long, List<String>> sessionMap = ketamaSessions;
        if (sessionMap.size() == 0) {
            return null;
        }
        Long resultHash;
        // Takes the exact position or the next higher one, wrapping to the lowest past the end:
        // with positions 10, 50 and 90, hash 60 picks 90 and hash 95 picks 10.
        if (sessionMap.containsKey(hash)) {
            resultHash = hash;
        } else {
            SortedMap<Long, List<String>> tailMap = sessionMap.tailMap(hash);
            if (tailMap.isEmpty()) {
                resultHash = sessionMap.firstKey();
            } else {
                resultHash = tailMap.firstKey();
            }
        }
        List<String> sessionList = sessionMap.get(resultHash);
        if (sessionList == null || sessionList.size() == 0) {
            return null;
        }
        int size = sessionList.size();
        // With several sessions on one position, repeated lookups of the same key can return
        // different sessions.
        return sessionList.get(random.nextInt(size));
    }
}
