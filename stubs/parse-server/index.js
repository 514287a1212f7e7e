// Local Parse server for the leaderboard jobs: the real parse-server on PostgreSQL, listening on
// 127.0.0.1 only. Files are stored under the folder it is started in. with-server.sh starts it.
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = Number(process.env.PARSE_PORT || 1337);

async function main() {
  const server = new ParseServer({
    appId: process.env.PARSE_APP_ID || 'rushrally2',
    clientKey: process.env.PARSE_CLIENT_KEY || 'rushrally2-client',
    masterKey: process.env.PARSE_MASTER_KEY || 'rushrally2-master',
    databaseURI: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
    serverURL: `http://127.0.0.1:${port}/parse`,
    filesAdapter: new FSFilesAdapter(),
    allowClientClassCreation: true,
    fileUpload: { enableForPublic: true },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server ready on http://127.0.0.1:${port}/parse`));
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
