'use strict';
// Stand-in for the hosted Parse backend of the rideshare app: parse-server on PostgreSQL/PostGIS,
// on loopback only, files on local disk, pushes recorded to a file (no device receives them here).
const fs = require('fs');
const path = require('path');
const env = (k, d) => (process.env[k] === undefined || process.env[k] === '' ? d : process.env[k]);
const HOST = '127.0.0.1';
const PORT = Number(env('PARSE_PORT', '1337'));
const MOUNT = '/parse';
const APP_ID = env('PARSE_APP_ID', 'rideshareAppId');
const MASTER_KEY = env('PARSE_MASTER_KEY', 'rideshareMasterKey');
const CLIENT_KEY = env('PARSE_CLIENT_KEY', 'rideshareClientKey');
const DB_URI = env('PARSE_DATABASE_URI', 'postgres://parse:parse@127.0.0.1:55432/parse');
const DATA_DIR = path.resolve(env('PARSE_DATA_DIR', path.join(__dirname, 'run', 'parse-data')));
const PUSH_LOG = path.join(DATA_DIR, 'pushes.jsonl');
const READY = path.join(DATA_DIR, 'ready'); // written once the schema is defined

// The classes and fields that the app reads and writes. On PostgreSQL a query on a column that no
// object has yet fails, so they are defined at start.
const S = 'String', N = 'Number', B = 'Boolean', D = 'Date';
const SCHEMA = {
  Address: { address1: S, address2: S, city: S, state: S, departuretime: D, driver: S, is_start: B,
    geopoint: 'GeoPoint', car: S, destination: S, canceled: B, passengers: ['Relation', '_User'] },
  Car: { color: S, availableRides: N, make: S, numberOfPassengers: N, numberPlate: S },
  RideSearchRequestRow: { status: N, notificationTo: S, addressFrom: S, addressTo: S, driverId: S,
    passengerId: S, driverName: S, distanceInKms: N, rideDate: D, car: S },
  IdBackup: { id_data_backup: 'Array', userId: S },
  _User: { name: S, phoneNumber: S, odd_even: S, profile_pic: 'File', id_data: 'File', id_status: B,
    id_data_backup: ['Pointer', 'IdBackup'] },
  _Installation: { user: ['Relation', '_User'] },
};

// FSFilesAdapter writes to ./files and parse-server's logger to ./logs, relative to the CWD at
// require time: chdir first.
fs.mkdirSync(DATA_DIR, { recursive: true });
fs.rmSync(READY, { force: true });
process.chdir(DATA_DIR);
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// Push adapter that never contacts FCM/APNs: appends one JSON line per send() call.
const recordingPushAdapter = {
  getValidPushTypes() { return ['android', 'ios']; },
  send(body, installations, pushStatusId) {
    const line = { at: new Date().toISOString(), pushStatusId, body,
      installations: installations.map(i => ({ objectId: i.objectId, deviceType: i.deviceType })) };
    fs.appendFileSync(PUSH_LOG, JSON.stringify(line) + '\n');
    return Promise.resolve(installations.map(i => ({ transmitted: true,
      device: { deviceType: i.deviceType, deviceToken: i.deviceToken } })));
  },
};

const server = new ParseServer({
  appId: APP_ID,
  masterKey: MASTER_KEY,
  clientKey: CLIENT_KEY,
  databaseURI: DB_URI,
  serverURL: `http://localhost:${PORT}${MOUNT}`,
  allowClientClassCreation: true,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: APP_ID }),
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  enforcePrivateUsers: env('PARSE_ENFORCE_PRIVATE_USERS', '0') === '1',
  push: { adapter: recordingPushAdapter },
  logLevel: env('PARSE_LOG_LEVEL', 'warn'),
});

// Creates each class of SCHEMA, or adds the fields it lacks, through the schema API.
async function defineSchema() {
  const base = `http://${HOST}:${PORT}${MOUNT}/schemas/`;
  const headers = { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY, 'Content-Type': 'application/json' };
  for (const [className, spec] of Object.entries(SCHEMA)) {
    const current = await fetch(base + className, { headers });
    const known = current.ok ? (await current.json()).fields : null;
    const fields = {};
    for (const [name, type] of Object.entries(spec)) {
      if (known && known[name]) continue;
      fields[name] = Array.isArray(type) ? { type: type[0], targetClass: type[1] } : { type };
    }
    if (known && !Object.keys(fields).length) continue;
    const res = await fetch(base + className, { method: known ? 'PUT' : 'POST', headers, body: JSON.stringify({ className, fields }) });
    if (!res.ok) throw new Error(`schema ${className}: ${res.status} ${await res.text()}`);
  }
}

async function main() {
  await server.start(); // connects to Postgres, creates _SCHEMA etc.; must finish before mounting
  const app = express();
  // parse-server's POST /push always requires the master key. The hosted backend allowed client
  // push, which the app uses: requests with the client key alone are upgraded.
  app.post(`${MOUNT}/push`, (req, res, next) => {
    if (req.get('X-Parse-Application-Id') === APP_ID && req.get('X-Parse-Client-Key') === CLIENT_KEY
        && !req.get('X-Parse-Master-Key')) {
      req.headers['x-parse-master-key'] = MASTER_KEY; // accepted because masterKeyIps defaults to loopback
    }
    next();
  });
  app.use(MOUNT, server.app);
  const httpServer = app.listen(PORT, HOST, () => {
    defineSchema().then(() => { fs.writeFileSync(READY, ''); console.log(`parse-server on http://${HOST}:${PORT}${MOUNT}`); })
      .catch(err => { console.error('schema failed', err); process.exit(1); });
  });
  const shutdown = () => httpServer.close(() => server.handleShutdown().then(() => process.exit(0)));
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
}
main().catch(err => { console.error('startup failed', err); process.exit(1); });
